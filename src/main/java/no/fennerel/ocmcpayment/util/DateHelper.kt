package no.fennerel.ocmcpayment.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object DateHelper {
    private val norwegianLocale: Locale
        get() {
            return Locale("no", "NO")
        }

    fun formattedDateString(date: Date): String {
        val cal = Calendar.getInstance()
        cal.time = date
        // Two-digit day and month and a four-digit year, separated by dots, in the device's
        // default time zone.
        val sdf = SimpleDateFormat("dd.MM.yyyy", norwegianLocale)
        return sdf.format(cal.time)
    }
}
