/*
 * Retrofit endpoints for a user's account, addressed by userId in the path: one reads whether the
 * customer is prepaid or postpaid, the other posts a prepaid product change. Results come wrapped
 * in Response, so HTTP errors arrive as status codes rather than exceptions.
 */
package no.fennerel.ocmc.onboarding.orderflow

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path

interface MyCallService {
    @GET("/api/mcuser/{userId}/isPrepaidOrPostpaid")
    @Headers("Content-Type: application/json", "Accept: application/json")
    suspend fun isPrepaidOrPostpaid(@Path("userId") userId: String): Response<ResponseModel.CustomerType>

    @POST("/api/mcuser/{userId}/changePrepaidProduct")
    @Headers("Content-Type: application/json", "Accept: application/json")
    suspend fun changePrepaidProduct(
        @Path("userId") userId: String,
        @Body payload: Request.ChangePrepaidProduct
    ): Response<ResponseModel.StatusMessage>
}
