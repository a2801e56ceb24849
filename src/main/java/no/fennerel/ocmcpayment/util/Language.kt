/*
 * Maps each of the three languages to a numeric id and a two-letter code, and picks one from the
 * default locale.
 */
package no.fennerel.ocmcpayment.util

import java.util.Locale

enum class Language {
    norwegian,
    polish,
    english;

    fun toInt(): Int {
        return when (this) {
            // The ids do not follow declaration order: english is 1, norwegian 2 and polish 3.
            norwegian -> 2
            polish -> 3
            english -> 1
        }
    }

    val toShortString: String
        get() = when (this) {
            norwegian -> "no"
            polish -> "pl"
            english -> "en"
        }

    companion object {
        fun currentLanguage(): Language {
            // Only the code "nb" selects norwegian, so "no" or "nn" falls back to english.
            return when (Locale.getDefault().language) {
                "nb" -> norwegian
                "pl" -> polish
                else -> english
            }
        }
    }
}
