/*
 * Passes its title, 0.0 and CounterUnit.GB to Counter, reports the REGISTER view type, and makes
 * no view, returning null.
 */
package no.mellalin.mxlib.models

import android.content.Context

import no.mellalin.mxlib.customview.CounterView
import no.fennerel.ocmc.mycall.models.CounterUnit

class RegisterCounter(
	override val titleResId: Int
) : Counter(titleResId, 0.0, CounterUnit.GB) {

	override val viewType: Int
		get() = CounterViewType.REGISTER.value

	override fun makeView(context: Context): CounterView? {
		return null
	}
}
