// Stands in for the backend's payment endpoints and its card terminal page (see StubServer.kt):
// orders priced from the catalogue (UsageEndpoints), their payment methods, choosing one, the
// order's status, and the subscriber's saved cards. Balance and a free order are the backend's own
// logic and complete at once: the balance is lowered and the products are added to the
// subscriber's usage (UsageEndpoints.addToUsage). A card payment or a card to add goes through the terminal page, which is billing: it
// declines unless the flag terminalApproves is set, which only the tests' backend.CardTerminal does,
// and so does charging a saved card.
package backend

import java.net.URLDecoder
import java.util.Locale

object PaymentEndpoints : StubArea {

    /** The orders made, by order id. */
    @Suppress("UNCHECKED_CAST")
    fun orders(state: StubState): MutableMap<String, MutableMap<String, Any?>> =
        section(state).getOrPut("orders") { java.util.concurrent.ConcurrentHashMap<String, MutableMap<String, Any?>>() }
            as MutableMap<String, MutableMap<String, Any?>>

    /** A subscriber's saved cards, as the seed's payments.cards lists them under the number. */
    @Suppress("UNCHECKED_CAST")
    fun cards(state: StubState, number: String): MutableList<MutableMap<String, Any?>> {
        val byNumber = section(state).getOrPut("cards") { mutableMapOf<String, Any?>() } as MutableMap<String, Any?>
        val key = byNumber.keys.firstOrNull { StubState.normalise(it) == StubState.normalise(number) } ?: number
        return byNumber.getOrPut(key) { mutableListOf<MutableMap<String, Any?>>() } as MutableList<MutableMap<String, Any?>>
    }

    override fun register(server: Router) {
        // The server answers on several threads; this area's handlers run one at a time on the state.
        val router = Locked(server)
        router.post("/api/orders") { request, state ->
            state.tokens.refuseUnlessAny(request)?.let { return@post it }
            val body = request.json()
            val purchaseOrderId = (body["purchaseOrderId"] as? Double)?.toInt()
            val number: String
            val lines: List<Map<String, Any?>>
            if (purchaseOrderId != null) {
                val purchaseOrder = purchaseOrders(state).firstOrNull { (it["id"] as Double).toInt() == purchaseOrderId }
                    ?: return@post errorReply(404, "Unknown purchase order")
                number = purchaseOrder["number"] as String
                @Suppress("UNCHECKED_CAST")
                lines = (purchaseOrder["lines"] as List<Map<String, Any?>>).map { line(it, null, null) }
            } else {
                number = userNumber(request, state) ?: return@post errorReply(403, "Forbidden")
                @Suppress("UNCHECKED_CAST")
                val wanted = body["products"] as? List<Map<String, Any?>> ?: emptyList()
                if (wanted.isEmpty()) return@post errorReply(400, "No products")
                lines = wanted.map { product ->
                    val id = product["id"] as? String
                    val option = product["option"] as? String
                    val priced = UsageEndpoints.product(state, id, option)
                        ?: return@post errorReply(400, "Unknown product $id/$option")
                    line(mapOf("name" to priced["PRODUCT_DESC"], "category" to priced["TOPUP_CATEGORY"],
                        "price" to (priced["USER_PRICE"] as Number).toDouble(),
                        "vatShare" to if (priced["TOPUP_CATEGORY"] == "SALDO") 0.0 else 0.2), id, option)
                }
            }
            val orderId = nextOrderId(state)
            val total = lines.sumOf { it["total"] as Double }
            val order = mutableMapOf<String, Any?>(
                "orderId" to orderId,
                "orderHash" to Integer.toHexString((orderId + number).hashCode()),
                "total" to total,
                "paymentStatus" to UNPAID,
                "ticketPaymentStatus" to 0,
                "paymentStatusDescription" to "",
                "isRecurring" to lines.any { it["recurring"] == true },
                "totalRecurring" to lines.filter { it["recurring"] == true }.sumOf { it["total"] as Double },
                "vat" to lines.sumOf { it["vat"] as Double },
                "products" to lines.map { it - "recurring" }
            )
            orders(state)[orderId] = order
            internal(state)[orderId] = mutableMapOf("number" to number)
            ok(order)
        }

        router.get("/api/orders/{orderId}") { request, state ->
            val (order, _) = ownOrder(request, state) ?: return@get errorReply(404, "Unknown order")
            ok(order)
        }

        router.get("/api/orders/{orderId}/payments/methods") { request, state ->
            val (order, extra) = ownOrder(request, state) ?: return@get errorReply(404, "Unknown order")
            val number = extra["number"] as String
            val methods = mutableListOf<MutableMap<String, Any?>>()
            if (order["total"] as Double == 0.0) {
                methods.add(mutableMapOf("type" to "NONE", "name" to "Gratis"))
            } else {
                cards(state, number).forEach { card ->
                    methods.add(mutableMapOf("type" to card["type"], "name" to card["name"], "ticket" to card["ticket"],
                        "mask" to card["mask"].asId(), "expiry" to card["expiry"].asId()))
                }
                methods.add(mutableMapOf("type" to "VIPPS", "name" to "Mobilbetaling"))
                state.subscriber(number)?.let { subscriber ->
                    methods.add(mutableMapOf("type" to "BALANCE", "name" to "Saldo", "balance" to balance(subscriber)))
                }
                methods.add(mutableMapOf("type" to "PAASE_CARD", "name" to "Nytt betalingskort", "saveRequired" to (order["isRecurring"] == true)))
            }
            methods.forEachIndexed { index, method -> method["index"] = index }
            extra["methods"] = methods
            ok(methods)
        }

        router.post("/api/orders/{orderId}/payments/methods/{index}") { request, state ->
            val (order, extra) = ownOrder(request, state) ?: return@post errorReply(404, "Unknown order")
            if (order["paymentStatus"] == PAID) return@post errorReply(409, "Already paid")
            @Suppress("UNCHECKED_CAST")
            val method = (extra["methods"] as? List<Map<String, Any?>>)
                ?.getOrNull(request.pathParams.getValue("index").toInt())
                ?: return@post errorReply(404, "Unknown payment method")
            val body = request.json()
            val reply = mutableMapOf("index" to method["index"], "type" to method["type"], "name" to method["name"])
            when (method["type"]) {
                "NONE" -> {
                    if (order["total"] as Double != 0.0) return@post errorReply(402, "Not free")
                    complete(state, order, extra, method)
                }
                "BALANCE" -> {
                    val subscriber = state.subscriber(extra["number"] as String) ?: return@post errorReply(402, "No balance")
                    val left = balance(subscriber) - order["total"] as Double
                    if (left < 0) return@post errorReply(402, "Balance too low")
                    subscriber.data["balance"] = String.format(Locale.ROOT, "%.2f", left)
                    complete(state, order, extra, method)
                }
                "VIPPS" -> {
                    // The wallet app is billing too: its stand-in never reports this order paid.
                    reply["url"] = "walletapp://payment?orderId=${order["orderId"]}&amount=${order["total"]}"
                }
                "PAASE_CARD" -> {
                    reply["url"] = terminalUrl(request)
                    reply["params"] = openTerminal(state, mapOf("kind" to "order", "orderId" to order["orderId"],
                        "number" to extra["number"], "store" to (body["cof"] == true || method["saveRequired"] == true),
                        "acceptUrl" to body["acceptUrl"], "declineUrl" to body["declineUrl"], "cancelUrl" to body["cancelUrl"]),
                        order["total"] as Double)
                }
                else -> {
                    // A saved card is charged by the card terminal, which declines unless approved.
                    if (section(state)["terminalApproves"] != true) return@post errorReply(402, "Card declined")
                    complete(state, order, extra, method)
                }
            }
            ok(reply)
        }

        router.post("/api/payments/profiles") { request, state ->
            val number = userNumber(request, state) ?: return@post errorReply(401, "Unauthorized")
            val body = request.json()
            ok(mapOf("index" to 0, "type" to "PAASE_CARD", "name" to "Nytt betalingskort", "url" to terminalUrl(request),
                "params" to openTerminal(state, mapOf("kind" to "card", "number" to number, "recurring" to (body["isMit"] == true),
                    "acceptUrl" to body["acceptUrl"], "declineUrl" to body["declineUrl"], "cancelUrl" to body["cancelUrl"]), 0.0)))
        }

        router.get("/api/payments/profiles") { request, state ->
            val number = userNumber(request, state) ?: return@get errorReply(401, "Unauthorized")
            ok(mapOf("version" to (section(state)["profilesVersion"] ?: 2.0), "tickets" to cards(state, number).mapIndexed { index, card ->
                mapOf("index" to index, "type" to card["type"], "name" to card["name"], "ticket" to card["ticket"],
                    "expiry" to card["expiry"], "mask" to card["mask"], "balance" to null, "saveRequired" to false, "url" to null)
            }))
        }

        router.add("DELETE", "/api/payments/profiles/{ticketId}") { request, state ->
            val number = userNumber(request, state) ?: return@add errorReply(401, "Unauthorized")
            val ticket = request.pathParams.getValue("ticketId")
            if (!cards(state, number).removeIf { it["ticket"] == ticket }) return@add errorReply(404, "Unknown card")
            ok(mapOf("ticket" to ticket))
        }

        // The card terminal page: the app's web view posts the params it was given; the page ends
        // by sending the browser to the accept or decline address the app gave for this session.
        router.post("/payments/terminal") { request, state ->
            val form = request.body.split("&").filter { it.contains("=") }
                .associate { URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
            @Suppress("UNCHECKED_CAST")
            val sessions = section(state).getOrPut("terminalSessions") { mutableMapOf<String, Any?>() } as MutableMap<String, Any?>
            @Suppress("UNCHECKED_CAST")
            val session = sessions[form["orderid"]] as? Map<String, Any?>
                ?: return@post errorReply(404, "Unknown terminal session")
            val approved = section(state)["terminalApproves"] == true
            if (approved) {
                sessions.remove(form["orderid"])
                val card = terminalCard(state, session)
                if (session["kind"] == "order") {
                    val orderId = session["orderId"] as String
                    complete(state, orders(state).getValue(orderId), internal(state).getValue(orderId), card)
                    if (session["store"] == true) cards(state, session["number"] as String).add(card)
                } else {
                    cards(state, session["number"] as String).add(card)
                }
            }
            Reply(303, emptyMap<String, Any?>(), mapOf("Location" to (session[if (approved) "acceptUrl" else "declineUrl"] as String)))
        }
    }

    /** Registers on the server's router, each handler holding the state's lock while it runs. */
    private class Locked(private val router: Router) {
        fun get(pattern: String, handler: (StubRequest, StubState) -> Reply) = add("GET", pattern, handler)
        fun post(pattern: String, handler: (StubRequest, StubState) -> Reply) = add("POST", pattern, handler)
        fun add(method: String, pattern: String, handler: (StubRequest, StubState) -> Reply) =
            router.add(method, pattern) { request, state -> synchronized(state) { handler(request, state) } }
    }

    private const val UNPAID = 11.0
    private const val PAID = 0.0

    @Suppress("UNCHECKED_CAST")
    private fun section(state: StubState) = state.section("payments")

    @Suppress("UNCHECKED_CAST")
    private fun purchaseOrders(state: StubState) = section(state)["purchaseOrders"] as? List<Map<String, Any?>> ?: emptyList()

    /** Per order what the app is not shown: the subscriber's number, the methods offered, and once paid when and with what. */
    @Suppress("UNCHECKED_CAST")
    fun internal(state: StubState) =
        section(state).getOrPut("orderOwners") { java.util.concurrent.ConcurrentHashMap<String, MutableMap<String, Any?>>() }
            as MutableMap<String, MutableMap<String, Any?>>

    private fun nextOrderId(state: StubState): String {
        val next = (section(state)["nextOrderId"] as? Double ?: 1.0).toLong()
        section(state)["nextOrderId"] = (next + 1).toDouble()
        return next.toString()
    }

    /** An order line from a priced product (or a purchase order's line); VAT is the seed's share of the price. */
    private fun line(priced: Map<String, Any?>, id: String?, option: String?): Map<String, Any?> {
        val total = priced["price"] as Double
        return mapOf(
            "category" to priced["category"],
            "productName" to priced["name"],
            "total" to total,
            "vat" to Math.round(total * (priced["vatShare"] as? Double ?: 0.2) * 100) / 100.0,
            "productId" to id?.toInt(),
            "productOptionId" to option?.toInt(),
            "recurring" to (priced["recurring"] == true)
        )
    }

    /** The number of a subscriber's own token, or null. */
    private fun userNumber(request: StubRequest, state: StubState): String? = state.tokens.grant(request.bearerToken)?.number

    /** The order and its owner's data when the caller may see it: its subscriber's token, or any token with its msisdn. */
    private fun ownOrder(request: StubRequest, state: StubState): Pair<MutableMap<String, Any?>, MutableMap<String, Any?>>? {
        val orderId = request.pathParams.getValue("orderId")
        val order = orders(state)[orderId] ?: return null
        val extra = internal(state).getValue(orderId)
        val grant = state.tokens.grant(request.bearerToken) ?: return null
        val caller = grant.number ?: request.query["msisdn"] ?: return null
        return if (StubState.normalise(caller) == StubState.normalise(extra["number"] as String)) order to extra else null
    }

    private fun balance(subscriber: Subscriber) = (subscriber.data["balance"] as? String)?.toDouble() ?: 0.0

    /** Paid: the order's products go to the subscriber's usage, and its purchase history (HistoryEndpoints) shows it. */
    @Suppress("UNCHECKED_CAST")
    private fun complete(state: StubState, order: MutableMap<String, Any?>, extra: MutableMap<String, Any?>, paidWith: Map<String, Any?>) {
        order["paymentStatus"] = PAID
        extra["paidAt"] = System.currentTimeMillis()
        extra["paidWith"] = paidWith
        val subscriber = state.subscriber(extra["number"] as String) ?: return
        (order["products"] as List<Map<String, Any?>>).forEach { line ->
            line["productId"]?.let { UsageEndpoints.addToUsage(state, subscriber, it, line["productOptionId"]) }
        }
    }

    private fun terminalUrl(request: StubRequest) = "http://${request.header("Host")}/payments/terminal"

    /** A terminal session for the page to find by its orderid param; gives the params the app posts there. */
    @Suppress("UNCHECKED_CAST")
    private fun openTerminal(state: StubState, session: Map<String, Any?>, amount: Double): Map<String, String> {
        val sessions = section(state).getOrPut("terminalSessions") { mutableMapOf<String, Any?>() } as MutableMap<String, Any?>
        val id = "T" + nextOrderId(state)
        sessions[id] = session
        return mapOf("merchant" to (section(state)["merchant"] as? String ?: "MX"), "orderid" to id,
            "amount" to Math.round(amount * 100).toString())
    }

    /** The card the terminal's user entered: the seed's payments.terminalCard with a new ticket. */
    @Suppress("UNCHECKED_CAST")
    private fun terminalCard(state: StubState, session: Map<String, Any?>): MutableMap<String, Any?> {
        val card = (section(state)["terminalCard"] as? Map<String, Any?>).orEmpty().toMutableMap()
        card["ticket"] = "TK" + nextOrderId(state)
        card["type"] = if (session["recurring"] == true) "INTERNAL" else "PAASE_TICKET"
        return card
    }

    private fun Any?.asId(): String? = when (this) {
        is Double -> toLong().toString()
        else -> this?.toString()
    }
}
