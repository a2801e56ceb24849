/*
 * Keeps the shopping cart in one process-wide list in the companion object, so every instance
 * shares it.
 */
package no.mellalin.mxlib.services

class MemoryShoppingCartRepository {

    companion object {
        var products: ArrayList<ShoppingCartProduct> = ArrayList()
    }

    fun getAll(): List<ShoppingCartProduct> = products

    fun create(product: ShoppingCartProduct) {
        products.add(product)
    }

    fun update(product: ShoppingCartProduct) {
        // Update finds the entry by uuid and keeps its position, while delete matches by equality.
        val target = products.find { it.uuid == product.uuid }
        val targetIndex = products.indexOf(target)
        products[targetIndex] = product
    }

    fun delete(product: ShoppingCartProduct) {
        products.remove(product)
    }

    fun deleteAll() {
        // deleteAll swaps in a new list, so a list returned earlier by getAll keeps the old items.
        products = ArrayList()
    }
}
