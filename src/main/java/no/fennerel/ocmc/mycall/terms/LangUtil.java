/*
 * Maps the default locale's language code to a portal base URL: "nb" and "pl" have their own
 * hosts, and any other language gets the English one.
 */
package no.fennerel.ocmc.mycall.terms;

import java.util.Locale;

public class LangUtil {
    public static String baseUrlForDeviceLanguage() {
        String lang = Locale.getDefault().getLanguage();

        if (lang.equals("nb")) {
            return "https://portal.example";
        } else if(lang.equals("pl")){
            return "https://pl.portal.example";
        } else {
            return "https://en.portal.example";
        }
    }
}
