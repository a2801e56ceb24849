/*
 * Models decoded backend replies: an order with its products and totals, and the payment methods
 * offered. Order adds orderStatus, a coarse reading of its numeric paymentStatus.
 */
package no.fennerel.ocmcpayment.network

public class Response {
    class Order(
            val orderId: String,
            val orderHash: String,
            val total: Double,
            val paymentStatus: Int,
            val ticketPaymentStatus: Int,
            val paymentStatusDescription: String,
            val isRecurring: Boolean,
            val totalRecurring: Double,
            val products: List<Product>,
            val vat: Double
    ) {
        /**
         * Recomputed on every read: paymentStatus -1 or 5 gives FAILED, 11 gives PROCESSING, and
         * any other code, such as 0 or 3, counts as DONE, so an unlisted code reads as finished.
         */
        val orderStatus: OrderStatus
            get() = when (paymentStatus) {
                -1 -> OrderStatus.FAILED
                5 -> OrderStatus.FAILED
                11 -> OrderStatus.PROCESSING
                else -> OrderStatus.DONE
            }
    }

    class PaymentMethod(
            val index: Int,
            val url: String?,
            val type: String,
            val name: String,
            val ticket: String?,
            val expiry: String?,
            val mask: String?,
            val balance: Double?,
            val params: Map<String, String>?,
            val saveRequired: Boolean = false
    )

    class Product(
            val category: String,
            val productName: String,
            val total: Double,
            val vat: Double,
            val productId: Int?,
            val productOptionId: Int?
    )

}
