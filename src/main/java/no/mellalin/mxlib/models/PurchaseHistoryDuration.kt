/*
 * Pairs a duration value with its unit for a purchase-history record.
 */
package no.mellalin.mxlib.models

class PurchaseHistoryDuration(
	val VALUE: Int,
	val UNIT: String,
)
