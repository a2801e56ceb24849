/*
 * Groups an order id with a list of payment methods.
 */
package no.fennerel.ocmcpayment.models

class PaymentData(
    val orderId: String,
    val methods: List<PaymentMethod>
)
