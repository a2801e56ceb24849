/*
 * One saved payment profile, with expiry, mask and balance held as integers.
 */
package no.fennerel.ocmcpayment.paymentservice

class Ticket(
    val index: Int?,
    val type: String,
    val name: String?,
    val ticket: String,
    val expiry: Int?,
    val mask: Int?,
    val balance: Int?,
    val saveRequired: Boolean,
    val url: String?,
)
