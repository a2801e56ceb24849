package no.fennerel.ocmc.network.onecall

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Moshi adapter for the OneCall backend's ISO-8601 dates ("yyyy-MM-dd'T'HH:mm:ss", or a date
 * alone), read in the server's zone. A date that can't be read becomes null.
 */
class OneCallDateTimeAdapter {
    private fun format(pattern: String) = SimpleDateFormat(pattern, Locale.US).apply {
        timeZone = TimeZone.getTimeZone("Europe/Oslo")
    }

    @FromJson
    fun fromJson(value: String): Date? {
        for (pattern in listOf("yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd")) {
            try {
                return format(pattern).parse(value)
            } catch (e: ParseException) {
            }
        }
        return null
    }

    @ToJson
    fun toJson(date: Date): String = format("yyyy-MM-dd'T'HH:mm:ss").format(date)
}
