/*
 * Models the bodies sent to the payment backend: an order of products, and payment method
 * settings. Order.createFromProducts is the usual way in, converting PaymentProduct items and
 * attaching the configured msisdn.
 */
package no.fennerel.ocmcpayment.network

import no.fennerel.ocmcpayment.NewPaymentConfigurator
import no.fennerel.ocmcpayment.models.PaymentProduct

class Request {
    class Order(
            val products: List<Product>,
            val purchaseOrderId: Int?,
            val msisdn: String?
    ) {
        companion object {
            fun createFromProducts(products: List<PaymentProduct>, purchaseOrderId: Int?): Order {
                val productList = products.map {
                    Product(it.productId, it.productOptionId, it.price.toInt())
                }

                // The msisdn is read from the shared configurator at call time; if no
                // configuration is set, the safe call yields null.
                return Order(productList, purchaseOrderId, NewPaymentConfigurator.shared.configuration?.msisdn)
            }
        }
    }

    class Product(
            val id: String,
            val option: String?,
            val price: Int?
    )

    class PaymentMethod(
            val cof: Boolean?,
            val lang: String?,
            val acceptUrl: String?,
            val declineUrl: String?,
            val cancelUrl: String?,
            val fallbackUrl: String?
    )

}
