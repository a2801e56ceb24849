/*
 * Promotion error types; InvalidCode carries a description id, an offer id and the active code.
 */
package no.fennerel.ocmc.onboarding.orderflow

sealed class PromoError : Error() {
    class NoUserId : PromoError()
    class InvalidCode(val descriptionId: Int, val offerId: String?, val activePromoCode: String?) : PromoError()
}
