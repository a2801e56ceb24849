/*
 * Three purchase outcomes; only RequiresPayment carries data, a purchase order id.
 */
package no.fennerel.ocmc.onboarding.orderflow

sealed class PurchaseResponse {
    class RequiresPayment(val purchaseOrderId: String) : PurchaseResponse()
    class Pending : PurchaseResponse()
    class Success : PurchaseResponse()
}
