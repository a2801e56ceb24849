/*
 * Posts DataDetailsReceiverReady on the default EventBus each time an instance is constructed.
 */
package no.mellalin.mxlib.details

import no.mellalin.mxlib.Events

import org.greenrobot.eventbus.EventBus

class DataDetailsViewModel: DetailsViewModel() {
    init {
        EventBus.getDefault().post(Events.DataDetailsReceiverReady())
    }
}
