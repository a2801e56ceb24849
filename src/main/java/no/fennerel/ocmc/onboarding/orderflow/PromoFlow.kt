/*
 * Suspending contract for redeeming a promotion code, declared to throw ResponseException.
 */
package no.fennerel.ocmc.onboarding.orderflow

import no.fennerel.ocmc.network.util.ResponseException

interface PromoFlow {
    @Throws(ResponseException::class)
    suspend fun redeemPromoCode(promoCode: String?): PromoResponse
}
