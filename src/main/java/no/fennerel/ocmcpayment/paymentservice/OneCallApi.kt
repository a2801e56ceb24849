/*
 * Retrofit interface with one suspending JSON POST that sends an order and returns the raw
 * Retrofit response.
 */
package no.fennerel.ocmcpayment.paymentservice

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface OneCallApi {
    @Headers("Content-Type: application/json")
    @POST("/payment/order")
    suspend fun paymentOrder(@Body payload: OneCallRequest.Order): Response<OneCallResponse.Order>
}
