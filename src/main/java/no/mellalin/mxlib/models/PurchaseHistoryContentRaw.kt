/*
 * Holds one purchase-history content entry, with every field kept as text.
 */
package no.mellalin.mxlib.models

class PurchaseHistoryContentRaw(
	val TYPE: String,
	val AMOUNT: String,
	val UNIT: String,
	val FREE: String
)
