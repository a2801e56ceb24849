/*
 * Parses and formats the dd.MM.yyyy date strings used across the app, with or without a time, and
 * derives day and minute counts from them. Joda LocalDate handles date-only values.
 * SimpleDateFormat handles timestamps and reads them in Config.timeZoneOfDatesFromServer.
 * daysLeft, daysLeftFromDate and minutesUntilExpiry each subtract the current time from a parsed
 * target, so a past target gives a negative count.
 */
package no.fennerel.ocmc.mycall

import android.annotation.SuppressLint

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import java.util.concurrent.TimeUnit

import no.fennerel.ocmc.mycall.terms.Config

import org.joda.time.LocalDate
import org.joda.time.format.DateTimeFormat

import timber.log.Timber

object MCDateHelper {

    @SuppressLint("SimpleDateFormat")
    fun asLocalDate(dateSpec: String?): LocalDate {
        val formatter = DateTimeFormat.forPattern("dd.MM.yyyy")
        // Null or empty input yields today rather than failing. A timestamp such as 01.02.2024
        // 10:00:00 fails the first pattern and keeps only its date. Input matching neither pattern
        // still throws from the second parse.
        return if (dateSpec.isNullOrEmpty()) LocalDate() else
            try {
                LocalDate.parse(dateSpec, formatter)
            } catch (e: Exception) {
                LocalDate.parse(dateSpec, DateTimeFormat.forPattern("dd.MM.yyyy HH:mm:ss"))
            }
    }

    fun asDateWithServerTimeZone(dateTimeSpec: String?) :Date? {
        if (dateTimeSpec.isNullOrEmpty()) return null
        try {
            val format = SimpleDateFormat("dd.MM.yyyy HH:mm:ss")
            // The strings carry no zone, so they are read as wall time in the server's zone, not
            // the device's.
            format.timeZone = TimeZone.getTimeZone(Config.timeZoneOfDatesFromServer)
            return format.parse(dateTimeSpec)
        } catch (e: Exception) {
            Timber.e(e)
            return null
        }
    }

    fun minutesUntilExpiry(expiryDateTimeSpec: String?) :Int? {
        if (expiryDateTimeSpec.isNullOrEmpty()) return null
        val expiryDate = asDateWithServerTimeZone(expiryDateTimeSpec) ?: return null
        // Long division truncates toward zero: 90 seconds left gives 1, and 90 seconds past gives
        // -1.
        return ((expiryDate.time - Date().time) / (60 * 1000)).toInt()
    }

    fun isInFuture(dateSpec: String?): Boolean {
        println("DateSpec: " + dateSpec)
        // Null gives false. An empty string reaches asLocalDate, which turns it into today, so it
        // also gives false.
        if (dateSpec == null) {
            return false
        }
        val date = asLocalDate(dateSpec)
        return date.isAfter(LocalDate.now())
    }

    fun daysLeft(dateString: String?): Long {
        if (dateString.isNullOrEmpty()) return 0
        val date = asLocalDate(dateString)
        // Both sides sit at local midnight; the millisecond difference is rounded to whole days,
        // since a daylight-saving change in between makes it an hour short or long.
        val diff = date.toDate().time - dateNowWithoutHours().time
        return Math.round(diff.toDouble() / TimeUnit.DAYS.toMillis(1))
    }

    fun daysLeftFromDate(expiryDate: Date) : Long {
        // Unlike daysLeft, this truncates: an expiry 36 hours after today's midnight counts as 1
        // day. Any time of day on expiryDate is kept.
        val diff = expiryDate.time - dateNowWithoutHours().time
        return TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS)
    }

    private fun dateNowWithoutHours() : Date {
        val formatter = SimpleDateFormat("dd/MM/yyyy")
        val date = Date()
        return try {
            // Formatting and then reparsing drops the time, giving today's local midnight. The
            // fallback keeps the current time instead.
            formatter.parse(formatter.format(date))
        } catch (e: Exception) {
            Date()
        }
    }

    @SuppressLint("SimpleDateFormat")
    private fun norskStandard(): SimpleDateFormat {
        return SimpleDateFormat("dd.MM.yyyy")
    }

    @SuppressLint("SimpleDateFormat")
    private fun norskStandardWithTime(): SimpleDateFormat {
        return SimpleDateFormat("dd.MM.yyyy HH:mm:ss")
    }

    fun dateNowString(): String {
        val date = Date()
        return try {
            norskStandard().format(date)
        } catch (e: Exception) {
            "N/A"
        }
    }

    fun formatDayMonthYear(date: Date): String {
        val format = SimpleDateFormat("dd.MM.yy")
        return format.format(date)
    }

    fun formatHoursMinutes(date: Date): String {
        val format = SimpleDateFormat("HH:mm")
        return format.format(date)
    }

    fun dateToString(date: Date): String {
        return try {
            norskStandardWithTime().format(date)
        } catch (e: Exception) {
            "N/A"
        }
    }

    fun addDaysToDate(date: Date, days: Int): Date {
        val calendar = Calendar.getInstance()
        calendar.time = date
        // Calendar rolls over month and year boundaries, and negative days move backwards.
        calendar.add(Calendar.DATE, days)
        return calendar.time
    }
}
