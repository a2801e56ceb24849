package no.mellalin.mr.app;

/**
 * Holds the build-specific configuration values of this module.
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "no.mellalin.mixit.app";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.4.4";
  public static final int VERSION_CODE = 59;
}
