package no.mellalin.mxlib;

/**
 * Holds the flavor and build-specific configuration values of this module.
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final boolean isDebugging = false;
  public static final boolean ENABLE_LOGGING = false;
  public static final String FLAVOR = "mixit";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_TYPE = "";
  public static final String VERSION_NAME = "1.4.4";
  public static final int VERSION_CODE = 59;
  public static final String LIBRARY_PACKAGE_NAME = "no.mellalin.mxlib";
}
