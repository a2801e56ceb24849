/*
 * Holds a country with its products and included country codes, and supports search by word prefix
 * against its display name or the names of its included countries.
 */
package no.mellalin.mxlib.models

import java.util.Locale

open class Country(
    val countryCode: String,
    val imgPath: String,
    val products: List<TopupProduct>?,
    val popularity: Int? = null,
    var countryCodesForIncluded: List<String>? = null
) {
    val name: String by lazy {
        Locale("", countryCode).displayCountry
    }
    val includedCountryNames: List<String>? by lazy {
        // Computed once on first access; later changes to countryCodesForIncluded do not alter it.
        countryCodesForIncluded?.map { Locale("", it).displayCountry }
    }
    var includedMatches: List<String>? = null

    fun addIncludedMatches(input: String): Boolean {
        includedMatches = includedCountryNames?.filter { matches(it, input) }

        // True only when at least one included name matched; the filtered list stays in
        // includedMatches.
        return !(includedMatches == null || includedMatches!!.isEmpty())
    }

    fun matchesName(input: String): Boolean {
        return matches(name, input)
    }

    private fun matches(subject: String, input: String): Boolean {
        // One matching word is enough, so "United Kingdom" matches "king"; empty input matches
        // every word.
        return subject.split(" ").any { it.startsWith(input, ignoreCase = true) }

    }
}
