/*
 * Card brands a payment method can carry: Visa or Mastercard.
 */
package no.fennerel.ocmcpayment.models

enum class CardType {
    VISA, MASTERCARD
}
