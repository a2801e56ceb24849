package no.mellalin.mxlib.promo

/**
 * Header cell. The title may be null.
 */
class PromoHeaderCellRenderModel(
    val title: String?
) : PromoCellRenderable
