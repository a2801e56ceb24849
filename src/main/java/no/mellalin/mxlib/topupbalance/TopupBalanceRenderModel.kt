/*
 * Holds one top-up row for display: the product, its whole-number prices, the discount flag and
 * the bonus.
 */
package no.mellalin.mxlib.topupbalance

import no.fennerel.ocmc.mycall.models.TopUpProduct

class TopupBalanceRenderModel(
    val product: TopUpProduct,
    val normalPrice: Int?,
    val userPrice: Int?,
    val isDiscount: Boolean,
    val bonus: Int
)
