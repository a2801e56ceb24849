/*
 * Holds the formatted strings and flags that one duration row needs. Only the two per-unit strings
 * may be null.
 */
package no.mellalin.mxlib.productselection

class DurationViewHolderViewModel(
    val durationDisplayString: String,
    val priceDisplayString: String,
    val discountPriceDisplayString: String,
    val pricePrUnitDisplayString: String?,
    val pricePrUnitInfoDisplayString: String?,
    val isSelected: Boolean,
    val isUnlimited: Boolean,
    val isCampaign: Boolean,
    val isAvailable: Boolean,
    val validityDisplayString: String
)
