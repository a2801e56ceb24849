/*
 * Describes one top-up product: its amount, unit, duration options and data type, with optional
 * original values.
 */
package no.mellalin.mxlib.models

import no.fennerel.ocmc.mycall.models.CounterUnit

/**
 * Unlike the other fields, countryCode is mutable and starts as null, so it can be set after
 * construction.
 */
class TopupProduct(
	val amount: Double,
	val originalAmount: Double?,
	val unit: CounterUnit,
	val durations: List<ProductDuration>,
	val isUnlimited: Boolean,
	val isOriginalUnlimited: Boolean?,
	val dataType: DataType,
	var countryCode: String? = null) {
}
