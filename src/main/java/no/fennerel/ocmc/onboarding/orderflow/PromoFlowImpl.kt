/*
 * Redeems a code through PromoApiService for the stored user's id and returns the body that
 * bodyOrThrow gives back.
 */
package no.fennerel.ocmc.onboarding.orderflow

import no.fennerel.ocmc.network.storage.NetworkStorage
import no.fennerel.ocmc.network.util.bodyOrThrow

class PromoFlowImpl(private val service: PromoApiService) : PromoFlow {

    override suspend fun redeemPromoCode(promoCode: String?): PromoResponse {
        // Missing credentials or a missing user id leave the id empty rather than null.
        val userId: String = NetworkStorage.getCredentials()?.userId ?: ""

        return service.registerPromotionCode(userId, promoCode).bodyOrThrow()
    }
}
