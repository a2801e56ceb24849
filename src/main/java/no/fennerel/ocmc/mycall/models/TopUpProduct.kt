/*
 * Models a top-up product whose price, bonus, option id and amount text live in the amount fields,
 * filled from an Amount by assign, or by assignAmount from the stored clone. Price, bonus,
 * productOptionId, priceAsInt and productSpec are computed from those fields, so the amount fields
 * must be filled before these are read. Equality uses product id, name, stored amount and group
 * fields, while the hash uses only the product id. fromV2 builds an instance from a
 * TopUpProductV2.
 */
package no.fennerel.ocmc.mycall.models

open class TopUpProduct constructor(var id: Long = 0) {

    var productId: String? = null

    var name: String? = null

    var amountDescription: String = ""

    var description: String? = ""
        get() = if (this.name != null && this.topUpCategory != null && this.topUpCategory == "DATA") {
            this.name!!.replace("MyData ", "").replace("Datapakke ", "")
        } else this.name

    var descriptionInternal: String? = null

    var isCashProduct: Int = 0
    /**
     * Explicit get-style accessor returning the same value as the property.
     */
    fun getIsCashProduct(): Int {
        return isCashProduct
    }

    var isVisible: Int = 0

    var disallowAltPayment: Int = 0

    var productGroupId: String? = null

    var productGroup: String? = null

    var topUpCategory: String? = null

    var topUpOrder: Int = 0

    var amountPrice: Double = 0.toDouble()

    var price: Double = 0.toDouble()
        get() = this.amountPrice

    var amountBonus: Double = 0.toDouble()

    var bonus: Double = 0.toDouble()
        get() = this.amountBonus

    var amountOptionId: Int = 0

    var productOptionId: Int = -1
        get() = this.amountOptionId

    var priceAsInt: Int = 0
        get() = Math.round(this.price).toInt()

    var productAmountDesc: String = ""
        get() = amountDescription ?: ""

    var productSpec: String = ""
        get() = "TOPUP_" + productId + "_" + zeroToEmptyString(productOptionId)

    /**
     * Copies straight from the given amount. A null description becomes "".
     */
    fun assign(amount: Amount) {
        amountPrice = amount.price
        amountBonus = amount.bonus
        amountOptionId = amount.optionId
        amountDescription = amount.description ?: ""
    }

    /**
     * Copies from the stored clone. If none was set, all four fields reset to 0 or "".
     */
    fun assignAmount() {
        amountPrice = if (this.amount == null) 0.0 else amount!!.price
        amountBonus = if (this.amount == null) 0.0 else amount!!.bonus
        amountOptionId = if (this.amount == null) 0 else amount!!.optionId
        amountDescription = if (this.amount == null) "" else amount!!.description ?: ""
    }

    /**
     * Zero and negatives give "", so they leave no option id in productSpec.
     */
    protected fun zeroToEmptyString(value: Int): String {
        return if (value <= 0) "" else "" + value
    }

    protected var amountList: AmountList? = null

    val amountListForReplication: AmountList?
        get() = this.amountList

    // The setter stores a clone, so later changes to the given amount do not reach it.
    protected var amount: Amount? = null
        set(value) {
            field = Amount.createClone(value)
        }

    override fun equals(other: Any?): Boolean {
        // Subclasses such as TopUpProductV2 pass the type check. Price, bonus, category and
        // visibility are not compared.
        if (other == null) return false
        if (!TopUpProduct::class.java.isAssignableFrom(other.javaClass)) return false

        val topUpProduct = other as TopUpProduct
        return identical(this.productId, topUpProduct.productId)
                && identical(this.name, topUpProduct.name)
                && identical(this.amount, topUpProduct.amount)

                && identical(this.productGroupId, topUpProduct.productGroupId)
                && identical(this.productGroup, topUpProduct.productGroup)

    }

    override fun hashCode(): Int =
        this.productId.hashCode() + 6727

    protected fun identical(first: String?, second: String?): Boolean {
        // Both null counts as equal, one null as unequal, otherwise strings compare by content.
        if (first == null && second != null) return false
        if (second == null && first != null) return false
        return if (second == null && first == null) true else first == second
    }

    protected fun identical(first: Amount?, second: Amount?): Boolean {
        if (first == null && second != null) return false
        if (second == null && first != null) return false
        // Amount's equals(Amount) compares the values; == would compare the clones' identity.
        return if (second == null && first == null) true else first!!.equals(second!!)
    }

    companion object {

        fun fromV2( topUpProductV2: TopUpProductV2 ): TopUpProduct {
            // Both the id and the fields this copies nothing into keep their defaults. optionId is
            // truncated to Int, e.g. 3.0 gives 3 and null gives 0. userPrice becomes amountPrice,
            // so price returns it.
            val topUpProduct = TopUpProduct()
            topUpProduct.amountOptionId = topUpProductV2.optionId?.toInt() ?: 0
            topUpProduct.productId = topUpProductV2.productId
            topUpProduct.name = topUpProductV2.name
            topUpProduct.amountPrice = topUpProductV2.userPrice
            topUpProduct.isVisible = topUpProductV2.isVisible
            topUpProduct.topUpCategory = topUpProductV2.topUpCategory
            topUpProduct.topUpOrder = topUpProductV2.topUpOrder
            topUpProduct.isCashProduct = topUpProductV2.isCashProduct
            topUpProduct.disallowAltPayment = topUpProductV2.disallowAltPayment
            topUpProduct.productGroupId = topUpProductV2.productGroupId
            topUpProduct.productGroup = topUpProductV2.productGroup

            return topUpProduct
        }
    }
}
