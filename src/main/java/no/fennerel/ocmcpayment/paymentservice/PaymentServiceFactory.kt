/*
 * Each call returns a new MyCallPaymentService as the PaymentService.
 */
package no.fennerel.ocmcpayment.paymentservice

object PaymentServiceFactory {
    fun getPaymentService(): PaymentService {
        return MyCallPaymentService()
    }
}
