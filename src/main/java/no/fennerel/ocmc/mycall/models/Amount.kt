/*
 * Holds one price option parsed from a comma-separated spec. It also offers a field-by-field
 * equality check and a copy helper that accepts null.
 */
package no.fennerel.ocmc.mycall.models

class Amount {
    internal var price: Double = 0.toDouble()
        private set
    internal var bonus: Double = 0.toDouble()
        private set
    internal var optionId: Int = 0
        private set
    internal var description: String? = null
        private set

    constructor(csvSpec: String) {
        // Trailing empty fields are dropped, so "10,2,," gives price 10.0 and bonus 2.0. Missing
        // later fields keep their zero or null defaults, and a non-numeric number throws
        // NumberFormatException.
        val items = csvSpec.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val N = items.size
        if (N > 0) price = java.lang.Double.parseDouble(items[0])
        if (N > 1) bonus = java.lang.Double.parseDouble(items[1])
        if (N > 2) optionId = Integer.parseInt(items[2])
        if (N > 3) description = items[3]
    }

    constructor() {
        price = 0.0
        bonus = 0.0
        optionId = 0
        description = null
    }

    /**
     * This overload takes Amount, not Any, so the inherited equals and hashCode still compare
     * identity.
     */
    fun equals(other: Amount): Boolean {
        return price == other.price &&
                bonus == other.bonus &&
                optionId == other.optionId &&
                description == other.description
    }

    companion object {
        /**
         * A null source yields zero price, bonus and option with a null description.
         */
        fun createClone(other: Amount?): Amount {
            val amount = Amount()
            if (other != null) {
                amount.price = other.price
                amount.bonus = other.bonus
                amount.optionId = other.optionId
                amount.description = other.description
            }
            return amount
        }
    }
}
