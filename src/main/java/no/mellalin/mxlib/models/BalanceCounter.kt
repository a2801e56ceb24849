/*
 * Represents a remaining balance in kroner, built from grouped usage, with view type BALANCE; its
 * expiry fields come from the shared base constructor.
 */
package no.mellalin.mxlib.models

import android.content.Context
import no.mellalin.mxlib.R
import no.mellalin.mxlib.customview.CounterView
import no.fennerel.ocmc.mycall.models.CounterUnit

class BalanceCounter(
    override val titleResId: Int,
    override val amount: Double,
    override val unit: CounterUnit,
    usageGrouped: UsageGroupedV2? = null,
) : Counter(titleResId, amount, unit, usageGrouped) {
    override val viewType: Int get() = CounterViewType.BALANCE.value

    private var isValid = true

    override fun setValid(isValid: Boolean) {
        this.isValid = isValid
    }

    override fun isValid(): Boolean {
        return true
    }

    override fun makeView(context: Context): CounterView? = null

    companion object {
        /**
         * Uses amountRemaining as the amount and passes usage on so the base class can copy its
         * unlimited flag and expiry fields.
         */
        fun createFrom(usage: UsageGroupedV2) : Counter {
            return BalanceCounter(R.string.balance_txt, usage.amountRemaining, CounterUnit.KR, usage)
        }

    }
}
