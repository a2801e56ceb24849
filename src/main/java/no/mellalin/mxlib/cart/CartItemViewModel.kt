/*
 * Preformatted strings for one product row. When additionalInfo or discountDisplayString is null,
 * that line is hidden.
 */
package no.mellalin.mxlib.cart

class CartItemViewModel (
    val titleDisplayString: String,
    val amount: String,
    val unit: String,
    val additionalInfo: String?,
    val daysLeftDisplayString: String,
    val priceDisplayString: String,
    val drawableId: Int,
    val discountDisplayString: String?): CartItemPresentable
