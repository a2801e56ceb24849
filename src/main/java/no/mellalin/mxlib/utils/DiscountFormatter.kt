/*
 * Turns a user price and a normal price into a percentage-off label, either with a localized
 * suffix or bare; both methods return null when the normal price is zero or the user price is not
 * below it.
 */
package no.mellalin.mxlib.utils

import android.content.Context

import no.mellalin.mxlib.R

object DiscountFormatter {

    fun discountDisplayString(userPrice: Int, normalPrice: Int, context: Context): String? {
        if (normalPrice == 0)
            return null
        if (userPrice < normalPrice) {
            val discount: Double = (1 - (userPrice.toDouble() / normalPrice)) * 100
            // The fraction is truncated and clamped to 0..100, so 750 of 1000 gives 25, and -500
            // of 1000 gives 150, capped to 100.
            val percentage = Math.min(Math.max(discount.toInt(), 0), 100)

            return (percentage.toString() + "% " + context.getString(R.string.discount_short_x_off))
        }
        return null
    }

    fun discountPercentDisplayString(userPrice: Int, normalPrice: Int, context: Context): String? {
        if (normalPrice == 0)
            return null
        if (userPrice < normalPrice) {
            val discount: Double = (1 - (userPrice.toDouble() / normalPrice)) * 100
            val percentage = Math.min(Math.max(discount.toInt(), 0), 100)

            return ("$percentage%")
        }
        return null
    }
}
