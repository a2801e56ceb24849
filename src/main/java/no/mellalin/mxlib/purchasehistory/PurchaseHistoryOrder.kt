/*
 * Holds one purchase order and derives its display text: title, subtitle, total price and payment
 * description. @Parcelize makes it Parcelable, so it can travel in the detail screen arguments. A
 * single-product order shows that product's own text. Other orders show a count and the joined
 * type groups.
 */
package no.mellalin.mxlib.purchasehistory

import android.content.Context
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import no.mellalin.mxlib.R
import java.util.Date

@Parcelize
class PurchaseHistoryOrder (val date: Date,
                            val orderId: String,
                            val paymentMethod: String,
                            val lastFourDigits: String?,
                            val cardType: String?,
                            val products: List<PurchaseHistory>): Parcelable {

    fun title(context: Context): String {
        // Example: three products give "3 " followed by the products_suffix string. An empty order
        // gives "0 " followed by the suffix.
        return if (products.size == 1) products.first().title else "${products.size} ${context.getString(R.string.products_suffix)}"
    }

    val subtitle: String
        get() = if (products.size == 1) products.first().subtitle ?: "" else products.joinToString(transform = { it.prettyTypeGroup }, separator = ", ").capitalize()

    val price: Double
        get() {
            // The product prices are added in list order, and an order with no products totals
            // 0.0.
            var price = 0.0
            products.forEach { price += it.price }
            return price
        }

    fun prettyCardName(context: Context): String {
        // "INTERNAL" and "CARD" both describe the card. Any unlisted method returns the fixed
        // fallback string.
        return when (paymentMethod) {
            "INTERNAL" -> cardName(context)
            "VIPPS" -> context.getString(R.string.purchase_history_paid_with_vipps)
            "NONE" -> context.getString(R.string.purchase_history_free)
            "BALANCE" -> context.getString(R.string.purchase_history_saldo)
            "CARD" -> cardName(context)
            else -> "Kunne ikke hente betalingsinfo"
        }
    }

    private fun cardName(context: Context): String {
        if (cardType == null || lastFourDigits == null) return "Kunne ikke hente betalingsinfo"
        // Card types other than "MC" and "VISA" keep "N/A" as the type name in the payment string.
        var type = "N/A"
        if ("MC".equals(cardType)) { type = "Mastercard" }
        if ("VISA".equals(cardType)) { type = "Visa" }

        return context.getString(R.string.purchase_history_payment,type, lastFourDigits)
    }
}
