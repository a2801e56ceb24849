/*
 * Names the numeric promotion status codes; fromInt maps 0 to 8 to their entries and every other
 * value to other.
 */
package no.fennerel.ocmc.onboarding.orderflow

/**
 * raw is not stored, so fromInt repeats the numbers by hand.
 */
enum class PromoStatusCode(raw: Int) {
    activated(0),
    unhandledError(1),
    unknownCustomer(2),
    invalidPromotionCode(3),
    codeNotActiveYet(4),
    codeExpired(5),
    alreadyActive(6),
    equivalentActive(7),
    betterPromoCodeActive(8),
    other(-1);

    companion object {
        fun fromInt(value: Int) = when (value) {
            0 -> activated
            1 -> unhandledError
            2 -> unknownCustomer
            3 -> invalidPromotionCode
            4 -> codeNotActiveYet
            5 -> codeExpired
            6 -> alreadyActive
            7 -> equivalentActive
            8 -> betterPromoCodeActive
            else -> other
        }
    }
}
