/*
 * Turns one Usage into the display strings and flag an expiration row needs, all computed once
 * when constructed.
 */
package no.mellalin.mxlib.details

import android.content.Context

import no.mellalin.mxlib.StringUtil
import no.mellalin.mxlib.utils.TimeUtil
import no.fennerel.ocmc.mycall.models.CounterUnit
import no.fennerel.ocmc.mycall.models.Usage

class ExpirationRenderModel(usage: Usage, context: Context) {
    val daysLeft: String
    val amountRemaining: String
    val willExpireSoon: Boolean

    init {
        // A missing minutesUntilExpiry counts as zero for both the days text and the expire-soon
        // flag.
        daysLeft = TimeUtil.formatAsUnitLeft(usage.minutesUntilExpiry ?: 0, context)
        val unit = CounterUnit.raw(usage.counterUnit)

        amountRemaining =
            "${StringUtil.formattedDataWithCommaForShortValue(usage.amountRemaining)} ${unit.prettyText()}"
        willExpireSoon =
            TimeUtil.willExpireSoon(usage.minutesUntilExpiry ?: 0)
    }
}
