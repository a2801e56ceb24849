/*
 * PromoFlow that answers without a network: after one second it returns a seven-day offer whose
 * status comes from a counter shared by every instance.
 */
package no.fennerel.ocmc.onboarding.orderflow

import java.util.Date

import kotlinx.coroutines.delay

import no.fennerel.ocmc.common.addingDays

class PromoFlowMock : PromoFlow {
    companion object {
        var indexError = 0
    }

    override suspend fun redeemPromoCode(promoCode: String?): PromoResponse {
        delay(1000)

        // Counts every call, eri50 included, so the third call overall with any other code gets
        // status 3, invalidPromotionCode.
        indexError++

        // "eri50" always succeeds; any other code yields the next status in turn
        return PromoResponse(
            if (promoCode == "eri50") "0" else "$indexError",
            statusDesc = "test",
            offerId = "191",
            offerName = "Test offer",
            fromDate = Date(),
            toDate = Date().addingDays(7),
            activePromoCode = promoCode,
            replacedPromoCode = null
        )
    }
}
