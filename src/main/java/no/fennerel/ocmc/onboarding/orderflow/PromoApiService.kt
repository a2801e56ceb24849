/*
 * Retrofit endpoint that posts a promotion code: userId fills the path segment and the code
 * travels as a query parameter.
 */
package no.fennerel.ocmc.onboarding.orderflow

import retrofit2.Response
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface PromoApiService {
    @POST("api/mcuser/{userId}/registerPromotionCode")
    suspend fun registerPromotionCode(@Path("userId") userId: String?,
                                      @Query("promotionCode") promotionCode: String?): Response<PromoResponse>
}
