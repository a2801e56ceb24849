/*
 * Body sent by OneCallApi.paymentOrder; the amount is sent as a string.
 */
package no.fennerel.ocmcpayment.paymentservice

class OneCallRequest {
    class Order(val product: String, val amount: String, val cellphone: String)
}
