package no.mellalin.mxlib

/**
 * Marker classes used as event types. They carry no data.
 */
class Events {

    class DataDetailsReceiverReady

    class BalanceDetailsReceiverReady
    class CallNorwayDetailsReceiverReady
    class CallIntlDetailsReceiverReady

    /**
     * Shopping cart has been updated.
     */
    class ShoppingCartUpdated

    /**
     * Wraps an arbitrary value so it can be passed along as an event.
     *
     * @param payload the wrapped instance
     * @param <T>     type of the wrapped instance
     */
    class Payload<T>(val payload: T)
}
