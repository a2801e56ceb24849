/*
 * Prices one duration option of a product.
 */
package no.mellalin.mxlib.models

class ProductDuration(
	val id: Int,
	val optionId: Int?,
	val numberOfDays: Int,
	val normalPrice: Int,
	val userPrice: Int,
) {
	/**
	 * True only when userPrice is below normalPrice.
	 */
	val isOnCampaign: Boolean
		get() = this.normalPrice > this.userPrice
}
