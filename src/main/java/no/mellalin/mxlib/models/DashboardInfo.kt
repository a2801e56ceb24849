/*
 * An info entry shown as a full-width counter with view type INFO; it has no usage, so its amount
 * is zero and it has no expiry.
 */
package no.mellalin.mxlib.models

import android.content.Context
import no.mellalin.mxlib.customview.CounterView
import no.fennerel.ocmc.mycall.models.CounterUnit

class DashboardInfo(
    override val titleResId: Int,
    val title: String,
    val showSpinner: Boolean
) : Counter(titleResId, 0.0, CounterUnit.GB, usageGrouped = null) {
    override val matchParentWidth = true

    override val viewType: Int get() = CounterViewType.INFO.value

    override fun makeView(context: Context): CounterView? = null
}
