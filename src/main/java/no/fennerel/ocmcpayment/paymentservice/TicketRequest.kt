/*
 * Ticket request parameters: a flag, an optional language and four optional URLs.
 */
package no.fennerel.ocmcpayment.paymentservice

class TicketRequest(
    val isMit: Boolean,
    val lang: String?,
    val acceptUrl: String?,
    val declineUrl: String?,
    val cancelUrl: String?,
    val fallbackUrl: String?
)
