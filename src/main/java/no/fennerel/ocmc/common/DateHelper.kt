package no.fennerel.ocmc.common

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object DateHelper {
    private val norwegianLocale: Locale
        get() {
            return Locale("no", "NO")
        }

    const val norwegianStandardPattern = "dd.MM.yyyy"

    private const val serverTimeZone = "Europe/Oslo"

    fun formattedDateString(date: Date): String {
        val cal = Calendar.getInstance()
        cal.time = date
        // Two-digit day and month and a four-digit year, separated by dots, in the device's
        // default time zone.
        val sdf = SimpleDateFormat("dd.MM.yyyy", norwegianLocale)
        return sdf.format(cal.time)
    }

    fun formattedDateStringPretty(date: Date): String =
        SimpleDateFormat("d. MMMM yyyy", norwegianLocale).format(date)

    fun formattedDateStringWithTime(date: Date): String =
        SimpleDateFormat("dd.MM.yyyy HH:mm", norwegianLocale).format(date)

    /** Parses a server date-time ("dd.MM.yyyy HH:mm:ss", or a date alone) in the server's time zone. */
    @Throws(ParseException::class)
    fun dateFromDateStringWithTime(dateString: String): Date {
        val withTime = SimpleDateFormat("dd.MM.yyyy HH:mm:ss", norwegianLocale)
        withTime.timeZone = TimeZone.getTimeZone(serverTimeZone)
        return try {
            withTime.parse(dateString)!!
        } catch (e: ParseException) {
            val dateOnly = SimpleDateFormat(norwegianStandardPattern, norwegianLocale)
            dateOnly.timeZone = TimeZone.getTimeZone(serverTimeZone)
            dateOnly.parse(dateString)!!
        }
    }

    /** True when the server date-time lies after now; one that can't be read is not in the future. */
    fun isInFuture(dateString: String): Boolean = try {
        dateFromDateStringWithTime(dateString).after(Date())
    } catch (e: ParseException) {
        false
    }

    /** The same day at midnight, so that dates of one day compare equal. */
    fun truncateDate(date: Date): Date {
        val cal = Calendar.getInstance()
        cal.time = date
        cal.set(Calendar.HOUR_OF_DAY, 0)
        cal.set(Calendar.MINUTE, 0)
        cal.set(Calendar.SECOND, 0)
        cal.set(Calendar.MILLISECOND, 0)
        return cal.time
    }
}
