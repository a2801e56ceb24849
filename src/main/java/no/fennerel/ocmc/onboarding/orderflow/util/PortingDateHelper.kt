package no.fennerel.ocmc.onboarding.orderflow.util

import no.fennerel.ocmc.common.addingDays
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * This object is used to help calculate available porting dates.
 *
 * Available dates are based on weekday and porting procedure.
 * Porting date must be 5 days ahead
 */
object PortingDateHelper {
    /**
     * These values follow Calendar.DAY_OF_WEEK numbering, where Sunday is 1 and Saturday is 7.
     */
    val sunday: Int
        get() = Calendar.SUNDAY
    val saturday: Int
        get() = Calendar.SATURDAY

    /**
     * The minimum time in days for porting procedure.
     */
    val minimumPortingTimeInDays: Int
        get() = 5
    val maximumPortingTimeInDays: Int
        get() = 31
    private fun firstAvailableInDays(): Int =
        daysBetween(startOfDay(Date()), startOfDay(firstAvailableDate())).toInt()
    private fun lastAvailableInDays(): Int =
        maximumPortingTimeInDays

    /**
     * Retrieve first available date
     */
    fun firstAvailableDate(): Date {
        // Starts five days after now; each call works it out again.
        var date : Date = addingDays(Date(),minimumPortingTimeInDays)
        // Steps one day at a time until a weekday is reached. For example, a Saturday becomes the
        // following Monday.
        while(!isDateAvailable(date)){
            date = addingDays(date,1)
        }
        return date
    }


    /**
     * Retrieve last available date
     */
    fun lastAvailableDate(): Date {
        return addingDays(Date(), maximumPortingTimeInDays)
    }

    /**
     * Validate a possible date
     */
    fun isDateValid(date: Date): Boolean {
        // Returns true only when date falls on the same calendar day as one listed weekday between
        // the first and last available dates. Time of day is ignored.
        return allAvailableDates(firstAvailableDate(), lastAvailableDate()).map {
            isSameDay(date, it)
        }.find { it } ?: false
    }

    private fun isSameDay(date1: Date, date2: Date): Boolean {
        val cal1 = Calendar.getInstance()
        val cal2 = Calendar.getInstance()
        cal1.time = date1
        cal2.time = date2
        // The year is compared as well, so the same day number in two different years does not
        // match.
        return cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(
            Calendar.DAY_OF_YEAR
        ) && cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
    }

    /**
     * Return all available porting dates within a given range
     * @param minDate first available date
     * @param maxDate last available date
     */
    fun allAvailableDates(minDate: Date, maxDate: Date): List<Date> {
        val dates: MutableList<Date> = mutableListOf()
        var date = minDate
        // The comparison uses full timestamps, so every listed day keeps minDate's time of day. A
        // candidate at or after maxDate ends the walk.
        while (date < maxDate) {
            // Weekend days are skipped, but the walk still steps over them.
            if (!(isSunday(date) || isSaturday(date))) {
                dates.add(date)
            }
            date = addingDays(date, 1)
        }

        return dates
    }

    /**
     * Return all available porting dates from the minimum allowed date to the maximum allowed date
     */
    fun allAvailableDates(): List<Date> {
        return allAvailableDates(firstAvailableDate(), lastAvailableDate())
    }

    /**
     * Find the number of days between two dates
     * @param firstDate first date
     * @param secondDate last date
     */
    private fun daysBetween(firstDate: Date, secondDate: Date): Long {
        val startDate = Calendar.getInstance()
        startDate.time = firstDate
        val endDate = Calendar.getInstance()
        endDate.time = secondDate

        // toDays truncates. For example, 47 hours gives 1 day, and a 23-hour span gives 0.
        val diff = endDate.timeInMillis - startDate.timeInMillis
        return TimeUnit.MILLISECONDS.toDays(diff)
    }

    /**
     * Convert date to beginning of day
     * @param date you want to convert
     * @return a new date with the same day as the old date but with time set to 00.00
     */
    private fun startOfDay(date: Date): Date {
        val today = Calendar.getInstance()
        today.time = date
        // HOUR_OF_DAY is the 24-hour field, so afternoon times are also moved back to midnight.
        today[Calendar.HOUR_OF_DAY] = 0
        today[Calendar.MINUTE] = 0
        today[Calendar.SECOND] = 0
        return today.time
    }

    /**
     * Check if a date is suitable for scheduling
     * @param date date to check
     * @return true if date is suitable
     */
    private fun isDateAvailable(date: Date): Boolean {
        return !isSaturday(date) && !isSunday(date)
    }


    private fun isSaturday(date: Date): Boolean {
        return getDayOfWeek(date) == saturday
    }

    private fun isSunday(date: Date): Boolean {
        return getDayOfWeek(date) == sunday
    }

    private fun getDayOfWeek(date: Date): Int {
        val cal: Calendar = Calendar.getInstance()
        cal.time = date
        return cal.get(Calendar.DAY_OF_WEEK)
    }
}
