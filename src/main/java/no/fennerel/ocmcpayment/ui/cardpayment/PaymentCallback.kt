/*
 * Events the card payment web flow reports to its hosting screen.
 */
package no.fennerel.ocmcpayment.ui.cardpayment

interface PaymentCallback {
    fun onStarted()

    fun onAccepted()

    fun onRejected()

    fun onInitialLoadFinished()

    fun onInterrupted(url: String)
}
