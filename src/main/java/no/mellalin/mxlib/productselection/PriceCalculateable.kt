/*
 * Base class for presenters that convert a product's amount into its display unit and divide
 * prices by it. An MB amount of 1000 or more is expressed in thousands; amounts in other units
 * pass through unchanged.
 */
package no.mellalin.mxlib.productselection

import no.mellalin.mxlib.models.TopupProduct
import no.fennerel.ocmc.mycall.models.CounterUnit

abstract class PriceCalculateable(private val product: TopupProduct) {
    fun pricePrUnitForDurationPrice(durationPrice:Int) : String {
        // Dividing an Int by a Double gives a Double. For example, 99 over 1500 MB becomes 99 /
        // 1.5 = 66.0, formatted as 66 with two decimals.
        val pricePrUnit = durationPrice/getAmountCorrectUnit()
        return String.format("%.2f", pricePrUnit)
    }

    // MB amounts of 1000 or more are expressed in thousands (GB)
    fun getAmountCorrectUnit(): Double {
        return if (this.product.unit == CounterUnit.MB) {
            val amountMB: Double = this.product.amount
            if (amountMB < 1000) {
                amountMB
            } else
                (amountMB / 1000)
        } else this.product.amount
    }

    fun getOriginalAmountCorrectUnit(): Double? {
        // Returns null when the product has no original amount. Otherwise it applies the same
        // scaling as getAmountCorrectUnit, so 2500 MB gives 2.5.
        val amountMB: Double = this.product.originalAmount ?: return null
        return if (this.product.unit == CounterUnit.MB) {
            if (amountMB < 1000) {
                amountMB
            } else
                (amountMB / 1000)
        } else this.product.originalAmount
    }
}
