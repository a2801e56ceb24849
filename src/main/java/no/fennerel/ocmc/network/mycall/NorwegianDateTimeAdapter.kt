package no.fennerel.ocmc.network.mycall

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Moshi adapter for the MyCall backend's dates: "dd.MM.yyyy HH:mm:ss", or a date alone, in the
 * server's zone (Europe/Oslo). A date that can't be read becomes null.
 */
class NorwegianDateTimeAdapter {
    private fun format(pattern: String) = SimpleDateFormat(pattern, Locale("no", "NO")).apply {
        timeZone = TimeZone.getTimeZone("Europe/Oslo")
    }

    @FromJson
    fun fromJson(value: String): Date? {
        for (pattern in listOf("dd.MM.yyyy HH:mm:ss", "dd.MM.yyyy")) {
            try {
                return format(pattern).parse(value)
            } catch (e: ParseException) {
            }
        }
        return null
    }

    @ToJson
    fun toJson(date: Date): String = format("dd.MM.yyyy HH:mm:ss").format(date)
}
