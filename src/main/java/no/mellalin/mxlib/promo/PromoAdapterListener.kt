/*
 * Callbacks PromoAdapter fires when a code's menu item or the add row is tapped.
 */
package no.mellalin.mxlib.promo

interface PromoAdapterListener {

    fun onPromoCodeTap(promoCode: String, offerId: String?)
    fun onAddPromoCodeTap()
}
