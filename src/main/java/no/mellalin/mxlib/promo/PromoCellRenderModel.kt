/*
 * Holds one promo cell's texts plus its optional code and offer id.
 */
package no.mellalin.mxlib.promo

class PromoCellRenderModel(val title: String, val subtitle: String, val promoCode: String?, val offerId: String?) :
    PromoCellRenderable
