/*
 * Fakes PaymentService with fixed successful results, invoking each then callback directly before
 * the method returns, unlike MockCardService. Every argument is ignored.
 */
package no.fennerel.ocmcpayment.paymentservice

import no.fennerel.ocmcpayment.models.PaymentData
import no.fennerel.ocmcpayment.models.PaymentMethod
import no.fennerel.ocmcpayment.models.PaymentMethodResponse
import no.fennerel.ocmcpayment.models.PaymentProduct
import no.fennerel.ocmcpayment.models.PaymentResponse
import no.fennerel.ocmcpayment.models.ThirdPartyType
import no.fennerel.ocmcpayment.network.Response
import no.fennerel.ocmcpayment.network.ResponseResult

class MockPaymentService : PaymentService {
    override fun initiatePayment(
        products: List<PaymentProduct>,
        purchaseOrderId: Int?,
        then: (ResponseResult<PaymentMethodResponse>) -> Unit
    ){
        val response = PaymentMethodResponse(false, PaymentData("", listOf()))
        then.invoke(ResponseResult.Success(response))
    }

    override fun validateOrder(orderId: String, numberOfRetries: Int, then: (ResponseResult<Response.Order>) -> Unit) {
        // An all-zero order: paymentStatus 0 falls to the else branch of orderStatus, so it reads
        // as DONE with a total of 0.0 and no products.
        val order = Response.Order("", "", 0.0, 0, 0, "", false, 0.0, listOf(), 0.0)
        then.invoke(ResponseResult.Success(order))
    }

    override fun completePayment(
        orderId: String,
        paymentMethod: PaymentMethod,
        saveForLaterUse: Boolean,
        then: (ResponseResult<PaymentResponse>) -> Unit
    ) {
        // Reports a CARD_PAYMENT result with both leading fields null and the final flag false.
        val response = PaymentResponse(null, null, ThirdPartyType.CARD_PAYMENT, false)

        then.invoke(ResponseResult.Success(response))
    }



}
