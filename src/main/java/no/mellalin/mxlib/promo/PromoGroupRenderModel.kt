package no.mellalin.mxlib.promo

/**
 * One header plus its cells. The list may also hold header cells.
 */
class PromoGroupRenderModel(
    val headerRenderModel: PromoHeaderCellRenderModel,
    val promoCodeRenderModels: List<PromoCellRenderable>
)
