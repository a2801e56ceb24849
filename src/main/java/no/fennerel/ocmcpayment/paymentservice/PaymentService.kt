package no.fennerel.ocmcpayment.paymentservice

import no.fennerel.ocmcpayment.models.PaymentMethod
import no.fennerel.ocmcpayment.models.PaymentMethodResponse
import no.fennerel.ocmcpayment.models.PaymentProduct
import no.fennerel.ocmcpayment.models.PaymentResponse
import no.fennerel.ocmcpayment.network.Response
import no.fennerel.ocmcpayment.network.ResponseResult

/**
 * Payment methods are received with [initiatePayment], which results in a single [ResponseResult] of [PaymentMethodResponse].
 *
 * Calling [validateOrder] with an order id results in a single [ResponseResult] of [Response.Order].
 * The order contains the status of the given payment.
 *
 * After selecting a payment method, [completePayment] is used to approve that payment method.
 * Calling [completePayment] results in a single [ResponseResult] of [PaymentResponse].
 */
interface PaymentService {
    /**
     * Results arrive through the then callback, not as a return value, and purchaseOrderId may be
     * null.
     */
    fun initiatePayment(products: List<PaymentProduct>, purchaseOrderId: Int?, then: (ResponseResult<PaymentMethodResponse>) -> Unit)
    /**
     * numberOfRetries defaults to 0, so callers may omit it. Keeping then last still allows a
     * trailing lambda.
     */
    fun validateOrder(orderId: String, numberOfRetries: Int = 0, then: (ResponseResult<Response.Order>) -> Unit)
    fun completePayment(orderId: String, paymentMethod: PaymentMethod, saveForLaterUse: Boolean, then: (ResponseResult<PaymentResponse>) -> Unit)
}
