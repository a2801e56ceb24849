/*
 * Third-party flows a payment response can name: Vipps, card payment or unknown.
 */
package no.fennerel.ocmcpayment.models

enum class ThirdPartyType {
    VIPPS, CARD_PAYMENT, UNKNOWN
}
