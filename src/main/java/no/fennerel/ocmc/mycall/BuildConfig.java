package no.fennerel.ocmc.mycall;

/**
 * Holds the build-specific configuration values of this module.
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String BUILD_TYPE = "debug";
  public static final boolean ENABLE_DATA_BROWSER = false;
  public static final String LIBRARY_PACKAGE_NAME = "no.fennerel.ocmc.mycall";
}
