package no.fennerel.ocmcpayment

import no.fennerel.ocmcpayment.models.PaymentProduct

/**
 * What the payment screens work on: the products to buy, or an existing purchase order (with the
 * msisdn it belongs to), or a card to add. hasConflict is raised when the backend priced the
 * products differently from the client.
 */
class NewPaymentConfiguration(
    val products: List<PaymentProduct>?,
    val purchaseOrderId: Int?,
    val msisdn: String?,
    val isAddCard: Boolean = false,
    val isRecurringCard: Boolean = false
) {
    var hasConflict: Boolean = false

    companion object {
        fun productsAndPurchaseOrderIdConfiguration(
            products: List<PaymentProduct>,
            purchaseOrderId: Int?,
            msisdn: String?
        ) = NewPaymentConfiguration(products, purchaseOrderId, msisdn)
    }
}
