package no.fennerel.ocmc.common

import java.util.Calendar
import java.util.Date

fun addingDays(date: Date, days: Int): Date {
    val cal = Calendar.getInstance()
    cal.time = date
    cal.add(Calendar.DATE, days)
    return cal.time
}

@JvmName("addingDaysTo")
fun Date.addingDays(days: Int): Date = addingDays(this, days)

/** Runs block once on the main looper after the delay. */
fun delay(seconds: Double, block: () -> Unit) = Delayer.delay(seconds, block)
