package no.fennerel.ocmcpayment.paymentservice

/**
 * Body of a deleted payment profile. The caller ignores its content, so any JSON object parses.
 */
class TicketDeleteResponse
