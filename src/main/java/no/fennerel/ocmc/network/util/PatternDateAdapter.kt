package no.fennerel.ocmc.network.util

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Moshi adapter for a backend's dates in the server's zone (Europe/Oslo): read with the first of
 * [patterns] that fits, written with the first. A date that can't be read becomes null.
 */
open class PatternDateAdapter(private val patterns: List<String>, private val locale: Locale) {
    private fun format(pattern: String) = SimpleDateFormat(pattern, locale).apply {
        timeZone = TimeZone.getTimeZone("Europe/Oslo")
    }

    @FromJson
    fun fromJson(value: String): Date? {
        for (pattern in patterns) {
            try {
                return format(pattern).parse(value)
            } catch (e: ParseException) {
            }
        }
        return null
    }

    @ToJson
    fun toJson(date: Date): String = format(patterns.first()).format(date)
}
