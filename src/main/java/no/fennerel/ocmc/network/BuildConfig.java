package no.fennerel.ocmc.network;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String LIBRARY_PACKAGE_NAME = "no.fennerel.ocmc.network";
  public static final String BUILD_TYPE = "debug";
  public static final boolean ENABLE_LOGGING = true;

  public static final boolean ENABLE_LEAK_CHECKS = false;
  public static final boolean ENABLE_DATA_BROWSER = false;
}
