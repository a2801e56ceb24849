/*
 * Turns a shopping cart entry into a top-up data Product, copying its id, option id, name and user
 * price, and setting every other flag to false.
 */
package no.mellalin.mxlib.dashboard

import no.mellalin.mxlib.services.ShoppingCartProduct
import no.fennerel.ocmc.mycall.models.Product
import no.fennerel.ocmc.mycall.models.ProductType
import no.fennerel.ocmc.mycall.models.TopupCategory

class ProductTransformer {
    companion object {
        fun fromCartItem(cartItem: ShoppingCartProduct): Product = cartItem.optionId.let {
            Product(
                ProductType.topup, TopupCategory.data, false, cartItem.id, it,
                cartItem.name, cartItem.userPrice, false, false
            )
        }
    }
}
