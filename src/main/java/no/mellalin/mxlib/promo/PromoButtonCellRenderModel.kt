package no.mellalin.mxlib.promo

/**
 * Button cell (the "add a promo code" row). Tapping it opens the add flow.
 */
class PromoButtonCellRenderModel(
    val title: String
) : PromoCellRenderable
