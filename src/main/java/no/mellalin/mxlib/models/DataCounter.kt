/*
 * Models a mobile data counter, built from grouped usage with the remaining amount in gigabytes,
 * the title_data title and view type DATA.
 */
package no.mellalin.mxlib.models

import android.content.Context
import no.mellalin.mxlib.R
import no.mellalin.mxlib.customview.CounterView
import no.fennerel.ocmc.mycall.models.CounterUnit

class DataCounter(
    override val titleResId: Int,
    override val amount: Double,
    override val unit: CounterUnit,
    usageGrouped: UsageGroupedV2? = null,
) : Counter(titleResId, amount, unit, usageGrouped) {
    override val viewType: Int get() = CounterViewType.DATA.value

    override fun makeView(context: Context): CounterView? = null

    companion object {

        fun createFrom(usage: UsageGroupedV2) : Counter {
            // Passing usage lets the base class copy its unlimited flag and expiry.
            return DataCounter(R.string.title_data, usage.amountRemaining, CounterUnit.GB, usage)
        }
    }

}
