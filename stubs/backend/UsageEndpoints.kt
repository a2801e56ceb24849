// Stands in for the backend's usage and catalogue endpoints (see StubServer.kt): a subscriber's
// counters (the rollover data) and the top-up catalogue, from the seed's "products" and each
// subscriber's "usage". A completed order's products become usage through addToUsage.
package backend

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object UsageEndpoints : StubArea {
    override fun register(router: Router) {
        router.get("/api/mcuser/{userId}/mcsubsriber/{subscriberId}/getRollOverData") { request, state ->
            val userId = request.pathParams.getValue("userId")
            state.tokens.refuseUnlessUser(request, userId)?.let { return@get it }
            val subscriber = state.subscriber(userId) ?: return@get errorReply(404, "Unknown user")
            if (subscriber.userInfo["SUBSCRIBERID"] != request.pathParams["subscriberId"])
                return@get errorReply(404, "Unknown subscriber")
            ok(usage(state, subscriber))
        }
        router.get("/api/product/getTopupProductsV2") { request, state ->
            // Signed in, the catalogue is asked for with the user's number; before that with the
            // anonymous token.
            val userId = request.query["username"]
            val refused = if (userId != null) state.tokens.refuseUnlessUser(request, userId) else state.tokens.refuseUnlessAny(request)
            refused?.let { return@get it }
            ok(products(state).filter { (it["TOPUP_IS_VISIBLE"] as? Double ?: 0.0) > 0 })
        }
    }

    /** The catalogue: the seed's "products" in the getTopupProductsV2 shape. */
    @Suppress("UNCHECKED_CAST")
    fun products(state: StubState): List<Map<String, Any?>> =
        state.section("catalogue")["products"] as? List<Map<String, Any?>> ?: emptyList()

    /** The product with this id and option, or null. */
    fun product(state: StubState, productId: Any?, optionId: Any?): Map<String, Any?>? =
        products(state).firstOrNull {
            number(it["PRODUCT_ID"]) == number(productId) && number(it["PRODUCT_OPTION_ID"]) == number(optionId)
        }

    /**
     * The subscriber's counters as getRollOverData gives them: the balance (from the subscriber's
     * "balance") and every usage row that has not expired. The seed gives each row "daysLeft";
     * it becomes an expiry date the first time the rows are read. The lines of a paid order, which
     * the payment endpoints put there, become counters through [addToUsage].
     */
    fun usage(state: StubState, subscriber: Subscriber): List<Map<String, Any?>> {
        val now = System.currentTimeMillis()
        val rows = rows(subscriber)
        val orderLines = rows.filter { it["COUNTERCATEGORY"] == null && it["productId"] != null }
        rows.removeAll(orderLines)
        orderLines.forEach { runCatching { addToUsage(state, subscriber, it["productId"], it["productOptionId"] ?: 1) } }
        rows.forEach { row ->
            (row.remove("daysLeft") as? Double)?.let { days ->
                row["PRODUCT_ADDED"] = serverTime(now)
                row["DATEVALUE"] = serverTime(now + (days * 24 * 3600_000).toLong())
            }
        }
        val active = rows.filter { parse(it["DATEVALUE"] as? String)?.let { expiry -> expiry > now } ?: true }
        val balance = subscriber.data["balance"]?.toString() ?: "0"
        return listOf(row("SALDO", "SALDO", "KR", balance, null, null)) + active
    }

    /**
     * Adds a bought product to the subscriber's usage, as the backend does when an order completes:
     * data, minutes in Norway (with their SMS and MMS) or minutes to a country for the product's
     * duration, or the amount on the balance for a balance product.
     */
    fun addToUsage(state: StubState, subscriber: Subscriber, productId: Any?, optionId: Any?) {
        val product = product(state, productId, optionId) ?: throw IllegalArgumentException("Unknown product $productId/$optionId")
        @Suppress("UNCHECKED_CAST")
        val components = product["PRODUCT_COMPONENTS"] as? List<Map<String, Any?>> ?: emptyList()
        fun component(type: String) = components.firstOrNull { it["COUNTER_TYPE"] == type }
        val hours = number(component("DURATION")?.get("COUNTER_AMOUNT")) ?: 0.0
        val now = System.currentTimeMillis()
        val expires = now + (hours * 3600_000).toLong()
        val country = product["COUNTRY_CODE"] as String?
        when (product["TOPUP_CATEGORY"]) {
            "SALDO" -> {
                val amount = number(component("BALANCE")?.get("COUNTER_AMOUNT")) ?: number(product["USER_PRICE"]) ?: 0.0
                val balance = subscriber.data["balance"]?.toString()?.toDoubleOrNull() ?: 0.0
                subscriber.data["balance"] = "%.2f".format(Locale.ROOT, balance + amount)
            }
            "DATA" -> component("GPRS")?.let {
                val gigabytes = (number(it["COUNTER_AMOUNT"]) ?: 0.0) / 1000
                rows(subscriber) += row("GPRS", "GPRS", "GB", amount(gigabytes), it["IS_UNLIMITED"], expires, now)
            }
            "TOPUP" -> if (country == null) {
                component("MO")?.let {
                    val minutes = amount(number(it["COUNTER_AMOUNT"]) ?: 0.0)
                    rows(subscriber) += row("MO", "MO", "MIN", minutes, it["IS_UNLIMITED"], expires, now)
                    rows(subscriber) += row("SMSMMS", "SMSMO", "STK", minutes, it["IS_UNLIMITED"], expires, now)
                    rows(subscriber) += row("SMSMMS", "MMSMO", "STK", minutes, it["IS_UNLIMITED"], expires, now)
                }
            } else {
                (component("MORO") ?: component("MOROEU"))?.let {
                    val minutes = amount(number(it["COUNTER_AMOUNT"]) ?: 0.0)
                    rows(subscriber) += row("MORO", "MORO${country}INTMIN", "MIN", minutes, it["IS_UNLIMITED"], expires, now)
                        .apply { put("PRODUCT_COUNTRY_CODE", country) }
                }
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun rows(subscriber: Subscriber): MutableList<MutableMap<String, Any?>> =
        subscriber.data.getOrPut("usage") { mutableListOf<MutableMap<String, Any?>>() } as MutableList<MutableMap<String, Any?>>

    private fun row(category: String, name: String, unit: String, remaining: String, unlimited: Any?, expires: Long?, added: Long = System.currentTimeMillis()) =
        mutableMapOf<String, Any?>(
            "COUNTERCATEGORY" to category, "COUNTERNAME" to name, "COUNTERUNIT" to unit, "COUNTERTYPE" to "1",
            "AMOUNTREMAINING" to remaining, "AMOUNTTOTAL" to remaining, "AMOUNTUSED" to "0", "AMOUNTROLLOVER" to "0",
            "UNLIMITED" to if (unlimited == "1") "1" else "0",
            "PRODUCT_ADDED" to serverTime(added), "DATEVALUE" to (expires?.let { serverTime(it) } ?: ""),
            "PRODUCT_COUNTRY_CODE" to null, "namePhrase" to null, "description" to ""
        )

    private fun amount(value: Double) = if (value % 1.0 == 0.0) value.toLong().toString() else value.toString()

    private fun number(value: Any?): Double? = when (value) {
        is Number -> value.toDouble()
        is String -> value.toDoubleOrNull()
        else -> null
    }

    private fun format() = SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.ROOT).apply { timeZone = TimeZone.getTimeZone("Europe/Oslo") }

    private fun serverTime(millis: Long): String = format().format(Date(millis))

    private fun parse(text: String?): Long? = text?.takeIf { it.isNotBlank() }?.let { runCatching { format().parse(it)?.time }.getOrNull() }
}
