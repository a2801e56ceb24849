/*
 * Carries one product row's display strings and flags; only isSelected can change after creation.
 */
package no.mellalin.mxlib.productselection

class ProductViewHolderViewModel(
    val nameDisplayString: String,
    val subtitleNameDisplayString: String?,
    val priceDisplayString: String,
    val subtitleDisplayString: String,
    var isSelected: Boolean,
    val hasCampaignProduct: Boolean,
)
