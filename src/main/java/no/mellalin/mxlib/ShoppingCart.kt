/*
 * Holds one process-wide cart, created lazily by getInstance, with the chosen product, order id
 * and encrypted product data.
 */
package no.mellalin.mxlib

import no.fennerel.ocmc.mycall.models.Product

class ShoppingCart {
    var product: Product? = null
    var orderId: String? = null
    var encryptedProductData: String? = null

    val priceFormatted: String
        get() = if (product == null) {
            ""
        } else StringUtil.formatMoney(product?.price ?: 0)

    fun clear() {
        product = null
        orderId = null
        // After clearing, encryptedProductData is empty text unless it was already null.
        if (encryptedProductData != null) {
            encryptedProductData = ""
        }
    }

    companion object {

        private var cart: ShoppingCart? = null

        fun getInstance(): ShoppingCart {
            if (cart == null) {
                cart = ShoppingCart()
            }
            return cart!!
        }

        fun clearCart() {
            if (cart != null) {
                cart!!.clear()
            }
        }

        fun isEmpty(): Boolean {
            // The cart counts as empty when it was never created or holds no product.
            return !(cart != null && cart!!.product != null)
        }
    }
}
