package no.fennerel.ocmcpayment;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String LIBRARY_PACKAGE_NAME = "no.fennerel.ocmcpayment";
  public static final String BUILD_TYPE = "debug";
}
