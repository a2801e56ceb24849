/*
 * Holds one saved card: display title, recurring flag and ticket.
 */
package no.fennerel.ocmcpayment.paymentservice

class Card(
    val title: String,
    val isRecurring: Boolean,
    val ticket: String
)
