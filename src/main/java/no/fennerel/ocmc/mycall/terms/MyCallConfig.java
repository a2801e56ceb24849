/*
 * Builds portal URLs by adding a trailing slash to the locale-dependent base URL.
 */
package no.fennerel.ocmc.mycall.terms;

public class MyCallConfig {
    /**
     * Fixed at class load, so later locale changes do not update it.
     */
    public static final String myPagesUrl = String.format("%s%s", webUrl(), "min-side/");

    public static final String webUrl() {
        return LangUtil.baseUrlForDeviceLanguage() + "/";
    }
}
