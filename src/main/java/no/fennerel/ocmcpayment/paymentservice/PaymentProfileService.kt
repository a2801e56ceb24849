/*
 * Retrofit interface for saved payment profiles: a GET lists them inside PaymentProfileWrapper,
 * and a DELETE removes one by ticket id.
 */
package no.fennerel.ocmcpayment.paymentservice

import retrofit2.Response
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Path

interface PaymentProfileService {
    @GET("/api/payments/profiles")
    suspend fun getPaymentProfiles(): Response<PaymentProfileWrapper>

    @DELETE("/api/payments/profiles/{ticketId}")
    suspend fun deletePaymentProfile(@Path("ticketId") ticketId: String): Response<TicketDeleteResponse>
}
