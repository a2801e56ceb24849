/*
 * Maps the app's three languages to numeric ids and locale codes, and picks the current one from
 * the device locale.
 */
package no.fennerel.ocmc.mycall.terms

import java.util.Locale

enum class Language {
    norwegian,
    polish,
    english;

    fun toInt(): Int {
        return when (this) {
            norwegian -> 2
            polish -> 3
            english -> 1
        }
    }

    fun toCountryCode(): String {
        return when (this) {
            norwegian -> "nb"
            polish -> "pl"
            english -> "en"
        }
    }

    companion object {
        /**
         * Only "nb" and "pl" are matched; any other language, "uk" included, yields english, whose
         * id is 1.
         */
        fun currentLanguage(): Language {
            val currentLanguage = Locale.getDefault().language
            return if (currentLanguage == "nb")
                norwegian
            else if (currentLanguage == "pl")
                polish
            else
                english
        }
    }
}
