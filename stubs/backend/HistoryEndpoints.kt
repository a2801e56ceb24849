// Stands in for the backend's purchase history (see StubServer.kt): a subscriber's orders, one row
// per product, newest first. The orders are the seed's "history" orders and every order paid
// through the payment endpoints (PaymentEndpoints keeps when and how each was paid); each product
// is described from the catalogue (UsageEndpoints): its counters, duration in hours and list price.
package backend

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object HistoryEndpoints : StubArea {

    /** An order as the history shows it; [lines] hold "productId", "option" and the price paid. */
    private class Order(
        val number: String, val id: Long, val date: Long, val method: String, val cardType: String?,
        val last4: String?, val cardExpiry: String?, val refunded: Double?, val lines: List<Map<String, Any?>>
    )

    override fun register(router: Router) {
        router.get("/api/mcuser/{userId}/getChannelPurchaseHistory") { request, state ->
            val userId = request.pathParams.getValue("userId")
            state.tokens.refuseUnlessUser(request, userId)?.let { return@get it }
            val orders = synchronized(state) { seedOrders(state) + paidOrders(state) }
                .filter { StubState.normalise(it.number) == StubState.normalise(userId) }
                .sortedByDescending { it.date }
            ok(orders.flatMap { order -> order.lines.mapNotNull { row(state, order, it) } })
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun seedOrders(state: StubState): List<Order> =
        (state.section("history")["orders"] as? List<Map<String, Any?>>).orEmpty().map {
            Order(it["number"] as String, (it["orderId"] as Double).toLong(), format().parse(it["date"] as String)!!.time,
                it["paymentMethod"] as String, it["cardType"] as String?, it["last4"] as String?, it["cardExpiry"] as String?,
                it["refunded"] as Double?, it["lines"] as List<Map<String, Any?>>)
        }

    /** The payment endpoints' paid orders; a card's type and mask are the history's card type and last four digits. */
    @Suppress("UNCHECKED_CAST")
    private fun paidOrders(state: StubState): List<Order> =
        PaymentEndpoints.orders(state).mapNotNull { (id, order) ->
            val owner = PaymentEndpoints.internal(state)[id] ?: return@mapNotNull null
            val paidAt = owner["paidAt"] as? Long ?: return@mapNotNull null
            val paidWith = owner["paidWith"] as Map<String, Any?>
            val method = when (val type = paidWith["type"]) {
                "NONE", "BALANCE", "VIPPS", "INTERNAL" -> type as String
                else -> "CARD"
            }
            // The payment endpoints keep a card's expiry as YYMM; the history gives MM/YY.
            val expiry = paidWith["expiry"].asText()?.padStart(4, '0')?.let { "${it.substring(2)}/${it.substring(0, 2)}" }
            Order(owner["number"] as String, id.toLong(), paidAt, method, paidWith["name"] as String?, paidWith["mask"].asText(), expiry, null,
                (order["products"] as List<Map<String, Any?>>).map { mapOf("productId" to it["productId"], "option" to it["productOptionId"], "price" to it["total"]) })
        }

    /** One product of an order in the getChannelPurchaseHistory shape, or null for a line that is no catalogue product. */
    @Suppress("UNCHECKED_CAST")
    private fun row(state: StubState, order: Order, line: Map<String, Any?>): Map<String, Any?>? {
        val product = UsageEndpoints.product(state, line["productId"], line["option"]) ?: return null
        val components = product["PRODUCT_COMPONENTS"] as? List<Map<String, Any?>> ?: emptyList()
        val duration = components.firstOrNull { it["COUNTER_TYPE"] == "DURATION" }
        val card = order.method == "CARD" || order.method == "INTERNAL"
        return mapOf(
            "ORDER_ID" to order.id,
            "ORDER_DATE" to format().format(Date(order.date)),
            "PRODUCT_ID" to (product["PRODUCT_ID"] as String).toLong(),
            "PRODUCT_OPTION_ID" to (product["PRODUCT_OPTION_ID"] as Double).toLong(),
            "CONTENT" to components.filter { it !== duration }.map {
                mapOf("TYPE" to it["COUNTER_TYPE"], "AMOUNT" to it["COUNTER_AMOUNT"].asText(), "UNIT" to it["UNIT_NAME"], "FREE" to it["IS_UNLIMITED"])
            },
            "DURATION" to duration?.let { mapOf("VALUE" to (it["COUNTER_AMOUNT"] as Double).toLong(), "UNIT" to "H") },
            "DEFAULT_COST" to product["CURRENT_PRICE"],
            "USER_COST" to (line["price"] as Number).toDouble(),
            "ORDER_REFUNDED_AMT" to order.refunded,
            "COUNTRY_CODE" to product["COUNTRY_CODE"],
            "PAYMENT_METHOD" to order.method,
            "CARD_TYPE" to order.cardType?.takeIf { card },
            "LAST4DIGITS" to order.last4?.takeIf { card },
            "CARDEXPDATE" to order.cardExpiry?.takeIf { card }
        )
    }

    private fun format() = SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.ROOT).apply { timeZone = TimeZone.getTimeZone("Europe/Oslo") }

    private fun Any?.asText(): String? = when (this) {
        is Double -> if (this % 1.0 == 0.0) toLong().toString() else toString()
        else -> this?.toString()
    }
}
