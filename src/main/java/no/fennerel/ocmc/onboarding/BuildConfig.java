package no.fennerel.ocmc.onboarding;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "no.fennerel.ocmc.onboarding";
  public static final String BUILD_TYPE = "release";

  public static final boolean ENABLE_LEAK_CHECKS = false;
  public static final boolean ENABLE_DATA_BROWSER = false;
  public static final boolean ENABLE_LOGGING = false;
}
