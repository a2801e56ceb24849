/*
 * Turns raw purchase rows into orders, and orders into day groups, for display. transform merges
 * rows that share an ORDER_ID into one PurchaseHistoryOrder, with one PurchaseHistory line per
 * row. transformToGroup then buckets those orders by their truncated order date. Each line's
 * title, subtitle and type labels are built from the row's first CONTENT entry, its COUNTRY_CODE
 * and its DURATION. When a country code is present, the type labels show the country name instead
 * of the content type. Labels are read from the passed Context, so callers must supply a live one.
 */
package no.mellalin.mxlib.purchasehistory

import android.content.Context
import java.text.ParseException
import java.util.Date
import no.mellalin.mxlib.R
import no.mellalin.mxlib.StringUtil
import no.mellalin.mxlib.models.PurchaseHistoryRaw
import no.mellalin.mxlib.utils.I18nUtil
import no.mellalin.mxlib.utils.TimeUtil
import no.fennerel.ocmc.common.DateHelper

object PurchaseHistoryTransformer {

    @Throws(ParseException::class)
    fun transformToGroup(purchaseHistory: List<PurchaseHistoryRaw>, context: Context): List<PurchaseHistoryGroup> {
        // Orders are built first, so grouping works on whole orders. The dates stay distinct in
        // order of first appearance, so groups follow the input order; for example, orders at
        // 10:00 and 18:00 on one day share one group.
        val orders = PurchaseHistoryTransformer.transform(purchaseHistory, context)
        val dates: List<Date> = orders.map { DateHelper.truncateDate(it.date) }.distinct()
        return dates.map { date ->
            val orders = orders.filter { DateHelper.truncateDate(it.date) == date }
            return@map PurchaseHistoryGroup(date, orders)
        }
    }

    @Throws(ParseException::class)
    fun transform(purchaseHistory: List<PurchaseHistoryRaw>, context: Context): List<PurchaseHistoryOrder> {
        // distinct keeps each ID at the place it first appears, so rows need not be sorted; rows
        // with the same ID anywhere in the list merge into one order.
        val orderIds = purchaseHistory.map {
            it.ORDER_ID
        }.distinct()

        return orderIds.map {

            val orderIdPurchaseHistoryList =
                purchaseHistory.filter { purchaseHistoryRaw -> purchaseHistoryRaw.ORDER_ID == it }
            // The order date is taken from the order's first row only.
            val date = orderIdPurchaseHistoryList.firstOrNull()?.orderDateAsDate ?: Date()
            val products = transformToPurchaseHistory(orderIdPurchaseHistoryList, context)
            // The first payment method other than "NONE" wins, so rows with NONE then CARD report
            // CARD; the result is "NONE" only when every row says so. The card digits and card
            // type below come from the first row only.
            val paymentMethod = orderIdPurchaseHistoryList.filter { purchaseHistoryRaw -> purchaseHistoryRaw.PAYMENT_METHOD != "NONE" }.firstOrNull()?.PAYMENT_METHOD ?: "NONE"
            val last4DigitsCreditCard = orderIdPurchaseHistoryList.firstOrNull()?.LAST4DIGITS
            val creditCardType = orderIdPurchaseHistoryList.firstOrNull()?.CARD_TYPE
            PurchaseHistoryOrder(date, it.toString(), paymentMethod, last4DigitsCreditCard, creditCardType, products)
        }
    }

    private fun transformToPurchaseHistory(orderIdPurchaseHistoryList: List<PurchaseHistoryRaw>, context: Context): List<PurchaseHistory> {
        return orderIdPurchaseHistoryList.map {
            val title = titleForPurchaseHistory(it, context)
            val subTitle = subtitleForPurchaseHistory(it, context)
            // The costs and the refunded amount pass through unchanged, and the fifth value is
            // always 0.0.
            PurchaseHistory(title, subTitle, it.DEFAULT_COST, it.USER_COST, 0.0, prettyType(it, context), prettyTypeGroup(it, context), it.ORDER_REFUNDED_AMT)
        }
    }

    private fun prettyTypeGroup(purchaseHistory: PurchaseHistoryRaw, context: Context): String {
        // A row without CONTENT gets "N/A" even when it has a country code.
        val content = purchaseHistory.CONTENT.firstOrNull() ?: return "N/A"
        val countryCode = purchaseHistory.COUNTRY_CODE
        // Without a country code the label follows the content type, and any type containing
        // "MORO" counts as minutes. This differs from prettyType only in the label used for "MO".
        return if (countryCode == null) {
            when (content.TYPE) {
                "BALANCE" -> "saldo"
                "MO" -> context.getString(R.string.product_selection_title_norway_short)
                "GPRS" -> "data"
                "MORO" -> context.getString(R.string.minutes_text)
                else -> if (content.TYPE.contains("MORO")) context.getString(R.string.minutes_text) else "N/A"
            }
        } else {
            I18nUtil.countryNameForCountryCode(countryCode)
        }
    }

    private fun prettyType(purchaseHistory: PurchaseHistoryRaw, context: Context): String {
        val content = purchaseHistory.CONTENT.firstOrNull() ?: return "N/A"
        val countryCode = purchaseHistory.COUNTRY_CODE
        return if (countryCode == null) {
            println("Content type: ${content.TYPE}")
            when (content.TYPE) {
                "BALANCE" -> "saldo"
                "MO" -> context.getString(R.string.norway_min_sms_mms)
                "GPRS" -> "data"
                "MORO" -> context.getString(R.string.minutes_text)
                else -> if (content.TYPE.contains("MORO")) context.getString(R.string.minutes_text) else "N/A"
            }
        } else {
            I18nUtil.countryNameForCountryCode(countryCode)
        }
    }

    private fun titleForPurchaseHistory(purchaseHistory: PurchaseHistoryRaw, context: Context): String {
        val content = purchaseHistory.CONTENT.firstOrNull() ?: return "N/A"
        var amount = content.AMOUNT
        if (content.TYPE == "GPRS") {
            // MB shown in GB, with one decimal where needed, e.g. "2500" becomes 2.5 and "500"
            // 0.5 (in the phone's locale). toInt() throws NumberFormatException on a non-numeric
            // amount.
            amount = StringUtil.formattedData((amount.toInt()) / 1000.0)
        }
        // A free row replaces the amount, including an already converted GB figure, so a free GPRS
        // row reads as the capitalised free text followed by "GB data".
        if (content.FREE == "1") {
            amount = context.getString(R.string.free_usage).toLowerCase().capitalize()
        }

        val type = when (content.TYPE) {
            "MO" -> context.getString(R.string.norway_min_sms_mms)
            "MORO" -> context.getString(R.string.minutes_text)
            "BONUS" -> "(Bonus)"
            "BALANCE" -> "kr"
            "GPRS" -> "GB data"
            else -> if (content.TYPE.contains("MORO")) context.getString(R.string.minutes_text) else "N/A"
        }
        // Without a country code the result ends in a trailing space, e.g. "100 kr ".
        val countryNameForCountryCode = purchaseHistory.COUNTRY_CODE?.let { I18nUtil.countryNameForCountryCode(it) } ?: ""
        return "$amount $type $countryNameForCountryCode"
    }

    private fun subtitleForPurchaseHistory(purchaseHistory: PurchaseHistoryRaw, context: Context): String {
        // A row without DURATION is labelled as a balance refill.
        if (purchaseHistory.DURATION == null) return context.getString(R.string.purchase_history_balance_refill)
        // DURATION.VALUE is multiplied by 60 before formatting, e.g. 2 becomes 120.
        val minutes: Int = purchaseHistory.DURATION.VALUE * 60
        return TimeUtil.formatAsUnitLeft(minutes, context, false)
    }
}
