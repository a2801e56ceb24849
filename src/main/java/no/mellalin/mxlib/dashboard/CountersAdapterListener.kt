/*
 * Callback through which the counters adapter reports taps.
 */
package no.mellalin.mxlib.dashboard

import no.mellalin.mxlib.models.CounterViewType

interface CountersAdapterListener {
    /**
     * countryCode is non-null only for international call counters.
     */
    fun onClickCountersItem(viewType: CounterViewType, countryCode: String?)
}
