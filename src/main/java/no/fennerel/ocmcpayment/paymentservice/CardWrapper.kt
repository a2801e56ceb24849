/*
 * Groups the cards returned by getCards with a version number.
 */
package no.fennerel.ocmcpayment.paymentservice

class CardWrapper(
    val version: Int,
    val cards: List<Card>
)
