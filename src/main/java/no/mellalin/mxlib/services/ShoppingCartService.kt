/*
 * Wraps an in-memory cart repository and announces changes by posting ShoppingCartUpdated on the
 * default EventBus. Every mutating method posts exactly one event after the repository change,
 * except resetCart, which clears silently; completePurchase is resetCart plus the event.
 */
package no.mellalin.mxlib.services

import kotlin.collections.asSequence

import no.mellalin.mxlib.Events
import no.mellalin.mxlib.models.DataType

import org.greenrobot.eventbus.EventBus

class ShoppingCartService {
    val localShoppingCartRepository = MemoryShoppingCartRepository()

    /**
     * Reads the repository on every access, so it reflects the current contents.
     */
    val getShoppingCartProducts: List<ShoppingCartProduct>
        get() = localShoppingCartRepository.getAll()

    fun isShoppingCartEmpty(): Boolean {
        return getShoppingCartProducts.isEmpty()
    }

    fun addToCart(product: ShoppingCartProduct) {
        localShoppingCartRepository.create(product)
        EventBus.getDefault().post(Events.ShoppingCartUpdated())
    }

    fun updateCart(product: ShoppingCartProduct) {
        localShoppingCartRepository.update(product)
        EventBus.getDefault().post(Events.ShoppingCartUpdated())
    }

    /**
     * All existing items are dropped first, and only one event is posted after the whole list is
     * added.
     */
    fun replace(products: List<ShoppingCartProduct>) {
        localShoppingCartRepository.deleteAll()
        products.forEach {
            localShoppingCartRepository.create(it)
        }
        EventBus.getDefault().post(Events.ShoppingCartUpdated())
    }

    fun completePurchase() {
        resetCart()
        EventBus.getDefault().post(Events.ShoppingCartUpdated())
    }

    fun resetCart() {
        localShoppingCartRepository.deleteAll()
    }

    fun removeFromCart(product: ShoppingCartProduct) {
        localShoppingCartRepository.delete(product)
        EventBus.getDefault().post(Events.ShoppingCartUpdated())
    }

    fun hasProductTypeInCart(productType: DataType): Boolean {
        return productOfType(productType) != null
    }

    fun productOfType(productType: DataType): ShoppingCartProduct? {
        // Types are compared by rawValue, and the first match in repository order is returned, or
        // null if none matches.
        return getShoppingCartProducts.asSequence().filter { it.productType.rawValue == productType.rawValue }.firstOrNull()
    }
}
