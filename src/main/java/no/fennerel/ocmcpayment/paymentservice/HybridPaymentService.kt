/*
 * Implements PaymentService by delegation: initiatePayment and completePayment go to
 * MyCallPaymentService, while validateOrder goes to MockPaymentService. Both delegates are created
 * once per instance and reused for every call.
 */
package no.fennerel.ocmcpayment.paymentservice

import no.fennerel.ocmcpayment.models.PaymentMethod
import no.fennerel.ocmcpayment.models.PaymentMethodResponse
import no.fennerel.ocmcpayment.models.PaymentProduct
import no.fennerel.ocmcpayment.models.PaymentResponse
import no.fennerel.ocmcpayment.network.Response
import no.fennerel.ocmcpayment.network.ResponseResult

class HybridPaymentService : PaymentService {
    private val realPaymentService: MyCallPaymentService = MyCallPaymentService()
    private val mockPaymentService: MockPaymentService = MockPaymentService()

    override fun initiatePayment(products: List<PaymentProduct>, purchaseOrderId: Int?, then: (ResponseResult<PaymentMethodResponse>) -> Unit) {
        return realPaymentService.initiatePayment(products, purchaseOrderId, then)
    }

    /**
     * Validation never reaches the backend: the mock answers at once with paymentStatus 0, which
     * orderStatus maps to DONE, so each order validates as DONE regardless of orderId or
     * numberOfRetries.
     */
    override fun validateOrder(orderId: String, numberOfRetries: Int, then: (ResponseResult<Response.Order>) -> Unit) {
        return mockPaymentService.validateOrder(orderId, numberOfRetries, then)
    }

    override fun completePayment(orderId: String, paymentMethod: PaymentMethod, saveForLaterUse: Boolean, then: (ResponseResult<PaymentResponse>) -> Unit) {
        return realPaymentService.completePayment(orderId, paymentMethod, saveForLaterUse, then)
    }
}
