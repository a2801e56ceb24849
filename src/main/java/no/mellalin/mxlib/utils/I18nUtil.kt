/*
 * Resolves a country code to its country name in the default locale, or empty text for null.
 */
package no.mellalin.mxlib.utils

import java.util.Locale

class I18nUtil {
    companion object {
        fun countryNameForCountryCode(countryCode: String?) : String {
            if (countryCode != null) {
                return Locale("", countryCode).getDisplayCountry() ?: ""
            }
            return ""
        }
    }
}
