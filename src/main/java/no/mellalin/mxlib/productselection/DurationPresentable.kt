/*
 * Formats one duration of a top-up product for display: its prices, its price per unit, its day
 * count and its day label. The per-unit figure comes from PriceCalculateable, which divides by
 * this same product's amount.
 */
package no.mellalin.mxlib.productselection

import android.content.Context
import kotlin.text.capitalize
import no.mellalin.mxlib.R
import no.mellalin.mxlib.StringUtil
import no.mellalin.mxlib.models.ProductDuration
import no.mellalin.mxlib.models.TopupProduct

class DurationPresentable(private val product: TopupProduct,
                          private val duration: ProductDuration,
                          val context: Context) : PriceCalculateable(product) {

    fun getPricePrUnitDisplayString() : String {
        // Uses the normal price rather than the user price. For example, 100 over an amount of 2
        // gives 50 with two decimals in the default locale's format, followed by kr.
        return pricePrUnitForDurationPrice(this.duration.normalPrice) + " kr"
    }

    fun getPricePrUnitInfoDisplayString() : String {
        return product.dataType.prettyName(this.context)
    }
    fun getPriceDisplayString() = StringUtil.formatMoney(this.duration.normalPrice.toDouble())

    fun getDiscountPriceDisplayString(): String {
        // The discount text comes from userPrice, while getPriceDisplayString uses normalPrice.
        return StringUtil.formatMoney(this.duration.userPrice.toDouble())
    }

    fun getDurationDisplayString() = this.duration.numberOfDays.toString()

    fun getValidityDisplayString(): String {
        // Only exactly 1 day takes the singular string; every other count, 0 included, takes the
        // plural.
        val dayStringId = if (this.duration.numberOfDays == 1) R.string.day_text else R.string.days_text

        return context.getString(dayStringId).capitalize()
    }
}
