/*
 * A placeholder counter with a zero GB amount that reports the PURCHASE view type and builds no
 * view, so callers of makeView get null.
 */
package no.mellalin.mxlib.models

import android.content.Context

import no.mellalin.mxlib.customview.CounterView
import no.fennerel.ocmc.mycall.models.CounterUnit

class EmptyCounter(override val titleResId: Int) :
        Counter(titleResId, 0.0, CounterUnit.GB) {
    override val viewType: Int
        get() = CounterViewType.PURCHASE.value

    override fun makeView(context: Context): CounterView? {
        return null
    }
}
