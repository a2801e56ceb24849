/*
 * Base type for dashboard counters. Each subclass fixes its title, unit and view type, while the
 * constructor copies the unlimited flag, expiry minutes and expiry date from optional grouped
 * usage. The companion createFrom picks the subclass from the usage category, and callers render
 * the title through makeTitle.
 */
package no.mellalin.mxlib.models

import android.content.Context
import java.util.Date
import no.mellalin.mxlib.customview.CounterView
import no.fennerel.ocmc.mycall.models.CounterUnit

abstract class Counter(
    open val titleResId: Int,
    open val amount: Double,
    open val unit: CounterUnit,
    val usageGrouped: UsageGroupedV2? = null
) {
    var unlimited: Boolean
    var minutesLeft: Int?
    var expiryDate: Date?
    open val matchParentWidth = false

    var view: CounterView? = null

    var eventId = 0

    private var isValid = true

    open fun setValid(isValid: Boolean) {
        this.isValid = isValid
    }

    open fun isValid(): Boolean {
        // A counter with no expiry countdown counts as valid; otherwise it is valid only while
        // minutes remain, so 0 or -5 gives false and 12 gives true.
        val minutesLeft = this.minutesLeft ?: return true
        return minutesLeft > 0
    }

    open fun makeTitle(context: Context): String {
        return context.getString(titleResId)
    }

    abstract val viewType: Int

    abstract fun makeView(context: Context): CounterView?

    init {
        // Without usage, the counter is limited and has no expiry.
        if (usageGrouped != null) {
            unlimited = usageGrouped.unlimited
            minutesLeft = usageGrouped.minutesUntilExpiry
            expiryDate = usageGrouped.expiresAt
        } else {
            unlimited = false
            minutesLeft = null
            expiryDate = null
        }
    }

    companion object {
        fun createFrom(usage: UsageGroupedV2) : Counter? {
            // Category is checked first; only unmatched categories fall back to counterName, where
            // SALDO gives a balance counter and anything else gives null.
            return when (usage.category) {
                "GPRS" -> DataCounter.createFrom(usage)
                "MORO" -> CallIntlCounter.createFrom(usage)
                "MO" -> CallNorwayCounter.createFrom(usage)
                else -> {
                    if (usage.counterName == "SALDO") {
                        BalanceCounter.createFrom(usage)
                    } else {
                        null
                    }
                }
            }
        }
    }
}
