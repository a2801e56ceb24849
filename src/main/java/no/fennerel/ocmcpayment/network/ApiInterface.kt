/*
 * Declares the Retrofit endpoints for the payment order flow: reading an order and its payment
 * methods, creating an order, adding a card profile and choosing a payment method on an order.
 * Each method only describes the request and returns an unexecuted Call that the caller must
 * enqueue or execute. The caller passes the Authorization value and the X-LANGUAGE header
 * explicitly on every call.
 */
package no.fennerel.ocmcpayment.network

import no.fennerel.ocmcpayment.paymentservice.TicketRequest
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface ApiInterface {

    /**
     * Retrofit leaves a null msisdn out of the query string instead of sending it empty.
     */
    @GET("/api/orders/{orderId}")
    fun getOrder(@Header("Authorization") authorization: String,
                 @Path("orderId") orderId: String,
                 @Query("msisdn") msisdn: String?,
                 @Header("X-LANGUAGE") deviceLanguage: String
    ): Call<Response.Order>

    @GET("/api/orders/{orderId}/payments/methods")
    fun getPaymentMethods(@Header("Authorization") authorization: String,
                          @Path("orderId") orderId: String,
                          @Query("msisdn") msisdn: String?,
                          @Header("X-LANGUAGE") deviceLanguage: String
    ): Call<List<Response.PaymentMethod>>

    @POST("/api/payments/profiles")
    fun addCard(@Header("Authorization") authorization: String,
                @Body payload: TicketRequest,
                @Header("X-LANGUAGE") deviceLanguage: String
    ): Call<Response.PaymentMethod>

    @POST("/api/orders")
    fun createOrder(@Header("Authorization") authorization: String,
                    @Body payload: Request.Order,
                    @Header("X-LANGUAGE") deviceLanguage: String
    ): Call<Response.Order>

    @Headers("Content-Type: application/json",
        "Accept: application/json")
    /**
     * index is put into the path as decimal text, so 2 gives .../methods/2. The static headers
     * above are set again by the interceptor in ApiService.
     */
    @POST("/api/orders/{orderId}/payments/methods/{index}")
    fun selectPaymentMethod(@Header("Authorization") authorization: String,
                            @Path("orderId") orderId: String,
                            @Path("index") index: Int,
                            @Body payment: Request.PaymentMethod,
                            @Query("msisdn") msisdn: String?,
                            @Header("X-LANGUAGE") deviceLanguage: String
    ): Call<Response.PaymentMethod>
}
