/*
 * Models a domestic calling-minutes counter, built from grouped usage with its remaining amount in
 * minutes and view type CALL_NORWAY.
 */
package no.mellalin.mxlib.models

import android.content.Context
import no.mellalin.mxlib.R
import no.mellalin.mxlib.customview.CounterView
import no.fennerel.ocmc.mycall.models.CounterUnit

class CallNorwayCounter(
    override val titleResId: Int,
    override val amount: Double,
    override val unit: CounterUnit,
    usageGrouped: UsageGroupedV2? = null,
) : Counter(titleResId, amount, unit, usageGrouped) {
    override val viewType: Int get() = CounterViewType.CALL_NORWAY.value

    override fun makeView(context: Context): CounterView? = null

    companion object {
        fun createFrom(usage: UsageGroupedV2) : Counter {
            // The title is the norway_name resource, shown through the inherited makeTitle without
            // format arguments.
            return CallNorwayCounter(R.string.norway_name, usage.amountRemaining, CounterUnit.MIN, usage)
        }
    }
}
