/*
 * Kinds of payment method, each mapped to a fixed sort position and a string value.
 */
package no.fennerel.ocmcpayment.models

enum class PaymentMethodType {
    VIPPS, NEW_CARD, SAVED_CARD, BALANCE, UNKNOWN;

    /**
     * Lower values sort first, so saved cards come before Vipps and NEW_CARD comes last.
     */
    fun getSortIndex(): Int {
        return when (this) {
            SAVED_CARD -> 0
            VIPPS -> 1
            BALANCE -> 2
            UNKNOWN -> 3
            NEW_CARD -> 4
        }
    }

    fun rawValue() = when (this) {
        VIPPS -> "vipps"
        NEW_CARD -> "newCard"
        SAVED_CARD -> "profile"
        BALANCE -> "balance"
        UNKNOWN -> "unknown"
    }
}
