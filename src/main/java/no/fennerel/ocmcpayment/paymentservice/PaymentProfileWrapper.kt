/*
 * Versioned holder of saved tickets; the ticket list may be null.
 */
package no.fennerel.ocmcpayment.paymentservice

class PaymentProfileWrapper(
    val version: Int,
    val tickets: List<Ticket>?,
)
