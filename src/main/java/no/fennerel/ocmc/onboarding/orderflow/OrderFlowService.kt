/*
 * Retrofit endpoints for the order backend: validating a prepaid number, fetching new numbers,
 * registering a start package, and creating, confirming and polling a purchase order. Each returns
 * a Response, so the caller reads the status and body itself. Paths start with a slash, so
 * Retrofit resolves them against the host of the base URL.
 */
package no.fennerel.ocmc.onboarding.orderflow

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

interface OrderFlowService {
    @GET("/api/usertools/validatePrepaidNumber")
    suspend fun validatePrepaidNumber(
        @Query("username") username: String
    ): Response<ResponseModel.ValidatePrepaidNumberResponse>

    /**
     * Needs a sessionId query; the body decodes as a list of NumberReservation, not plain strings.
     */
    @GET("/api/product/getNewNumbersAjax")
    suspend fun getNewNumbers(
        @Query("sessionId") sessionId: String
    ): Response<List<ResponseModel.NumberReservation>>

    /**
     * Unlike the payment calls, this one sends no explicit JSON headers.
     */
    @POST("/api/product/registerStartpackage")
    suspend fun registerStartpackage(
        @Body payload: Request.RegisterStartPackage
    ): Response<ResponseModel.RegisterStartPackage>

    @POST("/api/payment/createPurchaseOrder")
    @Headers("Content-Type: application/json", "Accept: application/json")
    suspend fun createPurchaseOrder(
        @Body payload: Request.CreatePurchaseOrder
    ): Response<ResponseModel.CreatePurchaseOrder>

    /**
     * Decodes into the same CreatePurchaseOrder model as createPurchaseOrder.
     */
    @POST("/api/payment/confirmPurchaseOrder")
    @Headers("Content-Type: application/json", "Accept: application/json")
    suspend fun confirmPurchaseOrder(
        @Body payload: Request.ConfirmPurchaseOrder
    ): Response<ResponseModel.CreatePurchaseOrder>

    /**
     * Needs both the purchase order id and the session id as query parameters.
     */
    @GET("/api/payment/checkOrderCompleted")
    @Headers("Content-Type: application/json", "Accept: application/json")
    suspend fun checkOrderCompleted(
        @Query("purchaseOrderId") purchaseOrderId: String,
        @Query("sessionId") sessionId: String
    ): Response<ResponseModel.CheckOrderCompleted>
}
