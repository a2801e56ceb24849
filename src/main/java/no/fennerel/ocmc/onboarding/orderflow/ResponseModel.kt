/*
 * Holds the response payload classes for the order flow, nested inside ResponseModel. Statuses and
 * yes/no flags are held as plain strings, so callers compare text.
 */
package no.fennerel.ocmc.onboarding.orderflow

import java.util.Date

class ResponseModel {
    class StatusMessage(val status: String?, val description: String?)
    class CustomerType(val CUSTOMER_TYPE: String)
    /**
     * Only PURCHASE_ORDER_ID and ORDER_IN_ERROR are non-null. Every other field may be absent.
     */
    class CreatePurchaseOrder(
        val STATUS: String?,
        val PURCHASE_ORDER_ID: String,
        val ORDER_IN_ERROR: String,
        val CHECK_STATUS: String?,
        val PAYMENT_REQUIRED: String?,
        val ERROR_REASON: String?
    )
    class CheckOrderCompleted(val PURCHASE_ORDER_STATUS: String)
    class RegisterStartPackage(val MSR_STATUS: String, val MSR_ERROR_REASON: String?)
    class NumberReservation(val RESERVATION_ID: String, val MSISDN: String, val RESERVATION_EXPIRY: String)

    class ValidatePrepaidNumberResponse(
        val IS_MYCALL_NUMBER: String,
        val IS_ACTIVE: String,
        val IS_PREPAID: String,
        val IS_POSTPAID: String,
        val NAVI_STATUS: String,
        val ON_ORDER: String,
        val ORDER_ERROR: String,
        val ACTIVATION: Date?
    )
}
