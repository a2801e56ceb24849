// Stands in for the backend's onboarding endpoints (see StubServer.kt): number lookup, free numbers,
// purchase orders for a new or ported number (create, confirm, check), start-package registration,
// prepaid-or-postpaid, the change to the app's product, and promo codes. Data: the seed's
// "onboarding" section (numbers with a status, free numbers, start packages, national ids the
// population register does not know, promo codes: each activated once per subscriber, and refused
// as equivalent while the subscriber has another code of the same offer).
package backend

import java.util.concurrent.CopyOnWriteArrayList

object OnboardingEndpoints : StubArea {

    @Suppress("UNCHECKED_CAST")
    private fun data(state: StubState): MutableMap<String, Any?> = state.section("onboarding")

    @Suppress("UNCHECKED_CAST")
    private fun <T> list(state: StubState, key: String): MutableList<T> = synchronized(state) {
        val section = data(state)
        (section[key] as? MutableList<T>) ?: CopyOnWriteArrayList<T>().also { section[key] = it }
    }

    @Suppress("UNCHECKED_CAST")
    private fun map(state: StubState, key: String): MutableMap<String, Any?> = synchronized(state) {
        val section = data(state)
        (section[key] as? MutableMap<String, Any?>) ?: mutableMapOf<String, Any?>().also { section[key] = it }
    }

    /** Purchase orders made, each a map of its fields ("id", "msisdn", "type", "fee", "sessionId", "ssn", "status", "portDate", "promoCode"). */
    fun orders(state: StubState): MutableList<MutableMap<String, Any?>> = list(state, "orders")

    /** Start packages activated, as "msisdn" and "langCode" and the rest of the registration. */
    fun registrations(state: StubState): MutableList<Map<String, Any?>> = list(state, "registrations")

    private fun unknownSsn(state: StubState, ssn: String?) = ssn in list<String>(state, "unknownSsn")

    override fun register(router: Router) {
        router.get("/api/usertools/validatePrepaidNumber") { request, state ->
            state.tokens.refuseUnlessAny(request)?.let { return@get it }
            val number = StubState.normalise(request.query["username"] ?: return@get errorReply(400, "username missing"))
            ok(numberStatus(state, number))
        }

        router.get("/api/product/getNewNumbersAjax") { request, state ->
            state.tokens.refuseUnlessAny(request)?.let { return@get it }
            val sessionId = request.query["sessionId"] ?: return@get errorReply(400, "sessionId missing")
            val taken = orders(state).map { it["msisdn"] }
            ok(list<String>(state, "freeNumbers").filter { it !in taken }.mapIndexed { i, number ->
                mapOf("RESERVATION_ID" to "$sessionId-$i", "MSISDN" to number, "RESERVATION_EXPIRY" to "15")
            })
        }

        router.post("/api/payment/createPurchaseOrder") { request, state ->
            state.tokens.refuseUnlessAny(request)?.let { return@post it }
            val body = request.json()
            val customer = body["CUSTOMER"] as? Map<*, *> ?: return@post errorReply(400, "CUSTOMER missing")
            val phone = body["PHONE"] as? Map<*, *> ?: return@post errorReply(400, "PHONE missing")
            val msisdn = StubState.normalise(phone["MSISDN"] as? String ?: "")
            val isNew = phone["NUMBER_TYPE"] == "NEW"
            val orderInError = when {
                listOf("FIRST_NAME", "LAST_NAME").any { (customer[it] as? String).isNullOrBlank() } || msisdn.length != 8 -> null
                orders(state).any { it["msisdn"] == msisdn && it["ssn"] == customer["SSN"] } -> "67"
                orders(state).any { it["msisdn"] == msisdn } -> "66"
                isNew && msisdn !in list<String>(state, "freeNumbers") -> "66"
                !isNew && numberStatus(state, msisdn)["NAVI_STATUS"] !in listOf("5", "-1") -> "66"
                unknownSsn(state, customer["SSN"] as? String) -> "1"
                else -> "0"
            } ?: return@post errorReply(400, "Customer or number missing")
            if (orderInError != "0") {
                return@post ok(orderReply(null, "0", orderInError, null))
            }
            val order = mutableMapOf<String, Any?>(
                "id" to (1000 + orders(state).size).toString(),
                "msisdn" to msisdn,
                "type" to (if (isNew) "NEW" else "PORTING"),
                "fee" to (body["TOTAL_FEE"] as? String ?: "0"),
                "sessionId" to body["SESSION_ID"],
                "ssn" to customer["SSN"],
                "portDate" to phone["PORT_DATE"],
                "promoCode" to body["PROMO_CODE"],
                "status" to "CREATED"
            )
            orders(state).add(order)
            ok(orderReply(order, "0", "0", paymentRequired(order)))
        }

        router.post("/api/payment/confirmPurchaseOrder") { request, state ->
            state.tokens.refuseUnlessAny(request)?.let { return@post it }
            val body = request.json()
            val order = orders(state).firstOrNull { it["id"] == body["purchaseOrderId"] && it["sessionId"] == body["sessionId"] }
                ?: return@post ok(orderReply(null, "1", "1", null))
            // Orders with nothing to pay are placed at once; the others wait for the payment.
            order["status"] = if (paymentRequired(order) == "0") "PLACED" else "AWAITING_PAYMENT"
            if (order["type"] == "PORTING") {
                map(state, "numbers")[order["msisdn"] as String] =
                    mapOf("ON_ORDER" to "1", "ORDER_ERROR" to "0", "ACTIVATION" to order["portDate"])
            }
            ok(orderReply(order, "0", "0", paymentRequired(order)))
        }

        router.get("/api/payment/checkOrderCompleted") { request, state ->
            state.tokens.refuseUnlessAny(request)?.let { return@get it }
            val order = orders(state).firstOrNull {
                it["id"] == request.query["purchaseOrderId"] && it["sessionId"] == request.query["sessionId"]
            } ?: return@get ok(mapOf("PURCHASE_ORDER_STATUS" to "5"))
            ok(mapOf("PURCHASE_ORDER_STATUS" to when (order["status"]) {
                "PLACED", "PAID" -> "1"
                else -> "2"
            }))
        }

        router.post("/api/product/registerStartpackage") { request, state ->
            state.tokens.refuseUnlessAny(request)?.let { return@post it }
            val body = request.json()
            val msisdn = StubState.normalise(body["msisdn"] as? String ?: "")
            val startPackage = list<Map<String, Any?>>(state, "startPackages").firstOrNull { it["msisdn"] == msisdn }
            when {
                startPackage == null || startPackage["icc"] != body["icc"] ->
                    ok(mapOf("MSR_STATUS" to "2", "MSR_ERROR_REASON" to "Unknown start package"))
                registrations(state).any { it["msisdn"] == msisdn } ->
                    ok(mapOf("MSR_STATUS" to "3", "MSR_ERROR_REASON" to "Already registered"))
                body["langCode"] !in listOf("NO", "EN", "PL") ->
                    ok(mapOf("MSR_STATUS" to "1", "MSR_ERROR_REASON" to "Unknown language"))
                unknownSsn(state, body["ssn"] as? String) ->
                    ok(mapOf("MSR_STATUS" to "4", "MSR_ERROR_REASON" to "Not in the population register"))
                else -> {
                    registrations(state).add(body + ("msisdn" to msisdn))
                    ok(mapOf("MSR_STATUS" to "0"))
                }
            }
        }

        router.get("/api/mcuser/{userId}/isPrepaidOrPostpaid") { request, state ->
            val userId = request.pathParams.getValue("userId")
            state.tokens.refuseUnlessUser(request, userId)?.let { return@get it }
            val subscriber = state.subscriber(userId) ?: return@get errorReply(404, "Unknown user")
            ok(mapOf("CUSTOMER_TYPE" to subscriber.customerType))
        }

        router.post("/api/mcuser/{userId}/changePrepaidProduct") { request, state ->
            val userId = request.pathParams.getValue("userId")
            state.tokens.refuseUnlessUser(request, userId)?.let { return@post it }
            val subscriber = state.subscriber(userId) ?: return@post errorReply(404, "Unknown user")
            val body = request.json()
            when {
                body["product_id"] != "200" -> ok(mapOf("status" to "1", "description" to "Unknown product"))
                subscriber.customerType == "PREPAID" -> {
                    subscriber.mixit = true
                    ok(mapOf("status" to "0", "description" to "Changed"))
                }
                else -> {
                    // A postpaid customer's change is made by customer service later on.
                    list<String>(state, "pendingChanges").add(subscriber.number)
                    ok(mapOf("status" to "100", "description" to "Pending"))
                }
            }
        }

        router.post("/api/mcuser/{userId}/registerPromotionCode") { request, state ->
            val userId = request.pathParams.getValue("userId")
            state.tokens.refuseUnlessUser(request, userId)?.let { return@post it }
            val subscriber = state.subscriber(userId) ?: return@post ok(mapOf("status" to "2"))
            val code = request.query["promotionCode"].orEmpty()
            val promo = map(state, "promoCodes").entries.firstOrNull { it.key.equals(code, ignoreCase = true) }?.value as? MutableMap<String, Any?>
                ?: return@post ok(mapOf("status" to "3", "statusDesc" to "Invalid promotion code"))
            @Suppress("UNCHECKED_CAST")
            val usedBy = promo.getOrPut("usedBy") { CopyOnWriteArrayList<String>() } as MutableList<String>
            // Another code of the same offer that this subscriber has already activated.
            val sameOffer = map(state, "promoCodes").entries.firstOrNull { (other, offer) ->
                other != code && (offer as? Map<*, *>)?.get("offerId") == promo["offerId"] &&
                    subscriber.number in ((offer as? Map<*, *>)?.get("usedBy") as? List<*>).orEmpty()
            }?.key
            val status = when {
                subscriber.number in usedBy -> "6"
                promo["expired"] == true -> "5"
                sameOffer != null -> "7"
                else -> "0"
            }
            if (status == "0") usedBy.add(subscriber.number)
            ok(mapOf(
                "status" to status,
                "offerId" to promo["offerId"],
                "offerName" to promo["offerName"],
                "fromDate" to promo["fromDate"],
                "toDate" to promo["toDate"],
                "activePromoCode" to (sameOffer ?: code)
            ))
        }
    }

    /** The lookup reply: a subscriber's own product, a number's status from the seed, or a number to port in. */
    private fun numberStatus(state: StubState, number: String): Map<String, Any?> {
        val reply = mutableMapOf<String, Any?>(
            "IS_MYCALL_NUMBER" to "0", "IS_ACTIVE" to "0", "IS_PREPAID" to "0", "IS_POSTPAID" to "0",
            "NAVI_STATUS" to "5", "ON_ORDER" to "0", "ORDER_ERROR" to "0", "ACTIVATION" to null
        )
        val subscriber = state.subscriber(number)
        if (subscriber != null) {
            reply += mapOf("IS_MYCALL_NUMBER" to "1", "IS_ACTIVE" to "1", "NAVI_STATUS" to "0",
                "IS_PREPAID" to (if (subscriber.customerType == "PREPAID") "1" else "0"),
                "IS_POSTPAID" to (if (subscriber.customerType == "POSTPAID") "1" else "0"))
        } else if (list<Map<String, Any?>>(state, "startPackages").any { it["msisdn"] == number } &&
            registrations(state).none { it["msisdn"] == number }) {
            reply["NAVI_STATUS"] = "7"
        }
        @Suppress("UNCHECKED_CAST")
        (map(state, "numbers")[number] as? Map<String, Any?>)?.let { reply += it }
        return reply
    }

    private fun paymentRequired(order: Map<String, Any?>) =
        if ((order["fee"] as String).toDoubleOrNull() ?: 0.0 > 0.0 && order["status"] != "PAID") "1" else "0"

    private fun orderReply(order: Map<String, Any?>?, status: String, orderInError: String, paymentRequired: String?) = mapOf(
        "STATUS" to status,
        "PURCHASE_ORDER_ID" to (order?.get("id") ?: ""),
        "ORDER_IN_ERROR" to orderInError,
        "CHECK_STATUS" to "1",
        "PAYMENT_REQUIRED" to paymentRequired
    )
}
