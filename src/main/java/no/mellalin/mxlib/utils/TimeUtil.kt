/*
 * Turns a count of minutes into rounded day or hour figures, a localised label for time left, and
 * two expiry checks. The label picks a single unit by size (seconds, minutes, hours or days), and
 * a private helper renders it with a singular or plural string resource.
 */
package no.mellalin.mxlib.utils

import android.content.Context
import no.mellalin.mxlib.R
import kotlin.math.roundToInt

object TimeUtil {

    /**
     * roundToInt rounds halves upward, so 2160 minutes (1.5 days) gives 2.
     */
    fun formatAsDays(minutes: Int): Int {
        return (minutes / 1440.0).roundToInt()
    }

    fun formatAsHours(minutes: Int): Int {
        return (minutes / 60.0).roundToInt()
    }


    /**
     * The optional suffix is appended after a space whatever unit was chosen.
     */
    fun formatAsUnitLeft(minutesLeft: Int, context: Context, useLeftSuffix: Boolean = true): String {
        val secondsLeft = minutesLeft * 60.0
        val hoursLeft = minutesLeft / 60.0

        val roundedSecondsLeft = secondsLeft.roundToInt()
        val roundedhoursLeft = hoursLeft.roundToInt()
        // Days come from the already rounded hours, so 3571 minutes (59.52 h) rounds to 60 hours
        // and then to 3 days (60 / 24 = 2.5).
        val roundedDaysLeft = (roundedhoursLeft / 24.0).roundToInt()

        // Seconds are shown only when minutesLeft is 0 or less, because any positive minute is at
        // least 60 seconds. From 1 to 59 minutes are shown, and from 60 on hours are shown while
        // rounded hours stay under 24. So 1409 minutes (23.48 h) shows 23 hours, but 1410 (23.5 h)
        // rounds to 24 and shows 1 day.
        return if (roundedSecondsLeft < 60) {
            "${secondsText(context = context, secondsLeft = roundedSecondsLeft)}"
        } else if (minutesLeft < 60) {
            "${minutesText(context = context, minutesLeft = minutesLeft)}"
        } else if (roundedhoursLeft < 24) {
            "${hoursText(context = context, hoursLeft = roundedhoursLeft)}"
        } else {
            "${daysText(context = context, daysLeft = roundedDaysLeft)}"
        } + if (useLeftSuffix) " ${context.getString(R.string.unit_left_text_time)}" else ""
    }

    private fun daysText(context: Context, daysLeft: Int): String {
        return if (daysLeft == 1) {
            "${daysLeft} ${context.getString(R.string.day_text)}"
        } else {
            "${daysLeft} ${context.getString(R.string.days_text)}"
        }
    }

    private fun secondsText(context: Context, secondsLeft: Int): String {
        return if (secondsLeft == 1) {
            "${secondsLeft} ${context.getString(R.string.second_text)}"
        } else {
            "${secondsLeft} ${context.getString(R.string.seconds_text)}"
        }
    }

    private fun hoursText(context: Context, hoursLeft: Int): String {
        return if (hoursLeft == 1) {
            "${hoursLeft} ${context.getString(R.string.hour_text)}"
        } else {
            "${hoursLeft} ${context.getString(R.string.hours_text)}"
        }
    }

    private fun minutesText(context: Context, minutesLeft: Int): String {
        return if (minutesLeft == 1) {
            "${minutesLeft} ${context.getString(R.string.minute_text)}"
        } else {
            "${minutesLeft} ${context.getString(R.string.minutes_text)}"
        }
    }

    fun willExpireBefore15Days(minutesLeft: Int): Boolean {
        val hoursLeft = minutesLeft / 60.0
        val daysLeft = hoursLeft / 24.0

        // Returns true for anything below 16 full days (23040 minutes), e.g. 22320 minutes, which
        // is 15.5 days.
        return !(daysLeft >= 16.0)
    }

    fun willExpireSoon(minutesLeft: Int): Boolean {
        val hoursLeft = minutesLeft / 60.0
        val daysLeft = hoursLeft / 24.0

        // Returns true for fewer than 1440 minutes, including zero and negative values.
        return !(daysLeft >= 1.0)
    }
    
}
