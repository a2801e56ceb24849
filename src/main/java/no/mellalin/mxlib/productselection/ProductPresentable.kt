/*
 * Builds the text for a top-up product: its name, an optional original name, a subtitle and a
 * starting price. Unlimited products show fixed unlimited strings instead of computed amounts.
 * Amounts are scaled through PriceCalculateable. For data, the unit label depends on whether the
 * raw amount is under 1000, the same threshold at which scaling starts, so the label matches the
 * number shown.
 */
package no.mellalin.mxlib.productselection

import android.content.Context
import no.mellalin.mxlib.R
import no.mellalin.mxlib.StringUtil
import no.mellalin.mxlib.models.DataType
import no.mellalin.mxlib.models.TopupProduct

class ProductPresentable(private val product: TopupProduct, val context: Context) : PriceCalculateable(product) {

    fun getNameDisplayString(): String {
        val unlimitedText = context.getString(R.string.unlimited)
        // The flag is true while the raw amount is under 1000. So 500 shows as 500 with the flag
        // true, and 1500 shows as 1.5 with the flag false.
        val limitedText = if (this.product.dataType is DataType.Data) {
            "${StringUtil.formattedData(getAmountCorrectUnit())} ${product.dataType.prettyNameLong(context, this.product.amount < 1000)}"
        } else {
            "${StringUtil.formatMinutes(getAmountCorrectUnit())} ${product.dataType.prettyNameLong(context)}"
        }
        return if (this.product.isUnlimited) unlimitedText else limitedText
    }

    fun getOriginalNameDisplayString(): String? {
        // Both early returns come from originalAmount being null. The second fetches the raw value
        // needed for the unit threshold.
        val originalAmountDouble = getOriginalAmountCorrectUnit() ?: return null
        val originalAmount: Double = this.product.originalAmount ?: return null
        val unlimitedText = context.getString(R.string.unlimited)
        val limitedText = if (this.product.dataType is DataType.Data) {
            "${StringUtil.formattedData(originalAmountDouble)} ${product.dataType.prettyNameLong(context, originalAmount < 1000)}"
        } else {
            "${StringUtil.formatMinutes(originalAmountDouble)} ${product.dataType.prettyNameLong(context)}"
        }
        // isOriginalUnlimited is nullable, and null counts as limited.
        return if (this.product.isOriginalUnlimited == true) unlimitedText else limitedText
    }

    fun getSubtitleDisplayString(): String {

        val smsText = context.getString(R.string.sms)
        val mmsText = context.getString(R.string.mms)
        val unlimitedText = context.getString(R.string.minutes_sms_mms)

        // Uses the raw amount, not the scaled one.
        val limitedText = "${StringUtil.formatMinutes(product.amount)} $smsText & $mmsText"
        return if (this.product.isUnlimited) unlimitedText else limitedText
    }

    fun getPriceDisplayString(): String {
        // Takes the lowest normal price across all durations, or 0 when the product has no
        // durations.
        val cheapestDuration = product.durations.map { duration -> duration.normalPrice }.minOrNull() ?: 0
        val pricePrUnit = pricePrUnitForDurationPrice(cheapestDuration)

        // An unlimited product shows the cheapest total price. A limited product shows the
        // per-unit price of that cheapest duration, followed by the unit name.
        return if (this.product.isUnlimited) {
            context.getString(R.string.price_from) + " ${StringUtil.formatBalance(cheapestDuration.toDouble())}"
        } else {
            context.getString(R.string.price_from) + " $pricePrUnit kr ${product.dataType.prettyName(context)}"
        }
    }

}
