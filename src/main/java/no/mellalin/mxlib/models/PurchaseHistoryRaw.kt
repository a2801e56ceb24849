/*
 * Holds one purchase-history order with its content entries, optional duration, costs and payment
 * details, and parses its order date on demand.
 */
package no.mellalin.mxlib.models

import java.text.ParseException
import java.util.Date

import no.fennerel.ocmc.common.DateHelper

class PurchaseHistoryRaw(
	val ORDER_ID: Int,
	val ORDER_DATE: String,
	val PRODUCT_ID: Int,
	val PRODUCT_OPTION_ID: Int?,
	val CONTENT: List<PurchaseHistoryContentRaw>,
	val DURATION: PurchaseHistoryDuration?,
	val DEFAULT_COST: Double,
	val USER_COST: Double,
	val ORDER_REFUNDED_AMT: Double?,
	val COUNTRY_CODE: String?,
	val PAYMENT_METHOD: String,
	val CARD_TYPE: String?,
	val LAST4DIGITS: String?,
	val CARDEXPDATE: String?
) {
	/**
	 * Not cached: each read calls DateHelper again, and any ParseException it throws reaches the
	 * caller.
	 */
	val orderDateAsDate: Date
		@Throws(ParseException::class)
		get() = DateHelper.dateFromDateStringWithTime(ORDER_DATE)
}
