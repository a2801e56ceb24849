/*
 * Models an international calling-minutes counter whose title names a country. The secondary
 * constructor fills it from grouped usage and stores the product country code, and makeTitle later
 * turns that code into a country name.
 */
package no.mellalin.mxlib.models

import android.content.Context
import no.mellalin.mxlib.R
import no.mellalin.mxlib.customview.CounterView
import no.mellalin.mxlib.utils.I18nUtil
import no.fennerel.ocmc.mycall.models.CounterUnit

class CallIntlCounter(
    override val titleResId: Int,
    override val amount: Double,
    override val unit: CounterUnit,
    usageGrouped: UsageGroupedV2? = null,
) : Counter(titleResId, amount, unit, usageGrouped) {
    override val viewType: Int get() = CounterViewType.CALL_INTL.value

    var countryCode: String? = null

    constructor(usageGrouped: UsageGroupedV2) : this(
        R.string.title_call_intl,
        usageGrouped.amountRemaining,
        CounterUnit.MIN,
        usageGrouped
    ) {
        // Only this constructor sets countryCode; the primary one leaves it null unless it is
        // assigned afterwards.
        countryCode = usageGrouped.productCountryCode
    }

    override fun makeTitle(context: Context): String {
        // The country name is passed as the format argument of the title resource.
        return context.getString(titleResId, I18nUtil.countryNameForCountryCode(countryCode))
    }

    override fun makeView(context: Context): CounterView? = null

    companion object {

        fun createFrom(usage: UsageGroupedV2) : Counter {
            return CallIntlCounter(usage)
        }
    }
}
