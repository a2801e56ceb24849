// Stands in for the backend's CMS and voucher endpoints (see StubServer.kt): the support FAQ and
// terms pages by category, the FAQ phrases (popular topics), and redeeming a voucher code, which
// counts once and then answers as used. Data: the seed's "cms" and "vouchers" sections.
package backend

object SupportEndpoints : StubArea {

    /** Status codes the app knows (VoucherStatusCode). */
    private const val SUCCESS = "0"
    private const val UNKNOWN_USER = "-8"
    private const val INVALID = "-9"

    /** The answer to a voucher in each seed state but "unused", the one state that redeems. */
    private val REFUSALS = mapOf("used" to "-2", "notUsable" to "-10", "noProducts" to "-11")

    override fun register(router: Router) {
        router.get("/api/cms/page/getPagesByCategory") { request, state ->
            state.tokens.refuseUnlessAny(request)?.let { return@get it }
            val pages = language(state, request)["pages"] as? Map<*, *>
            ok(pages?.get(request.query["categoryId"]) ?: emptyList<Any>())
        }

        router.get("/api/cms/phrase/getSingePhrase") { request, state ->
            state.tokens.refuseUnlessAny(request)?.let { return@get it }
            val name = request.query["phrase"] ?: return@get errorReply(400, "No phrase")
            val phrases = (language(state, request)["phrases"] as? Map<*, *>)?.get(request.query["page"]) as? Map<*, *>
            val text = phrases?.get(name) as? String ?: return@get errorReply(404, "No such phrase: $name")
            ok(mapOf(
                "PAGE_PHRASE_ID" to "${request.query["page"]}.$name",
                "PAGE_ID" to (request.query["page"] ?: ""),
                "DATA" to Json.write(mapOf("text" to text)),
                "PHRASE_VARIABLE" to name
            ))
        }

        router.post("/api/mcuser/{userId}/redeemVoucher") { request, state ->
            val userId = request.pathParams.getValue("userId")
            state.tokens.refuseUnlessUser(request, userId)?.let { return@post it }
            val body = request.json()
            val subscriber = state.subscriber(body["username"] as? String)
                ?.takeIf { StubState.normalise(it.number) == StubState.normalise(userId) }
                ?: return@post voucherReply(UNKNOWN_USER, "Unknown user")
            val code = body["voucher"] as? String
            @Suppress("UNCHECKED_CAST")
            val voucher = state.section("vouchers")[code] as? MutableMap<String, Any?>
                ?: return@post voucherReply(INVALID, "Invalid voucher")
            synchronized(voucher) {
                val refusal = REFUSALS[voucher["state"]]
                if (refusal != null) return@post voucherReply(refusal, "Voucher refused: ${voucher["state"]}")
                voucher["state"] = "used"
                voucher["redeemedBy"] = subscriber.number
                val amount = (voucher["amount"] as? String)?.toBigDecimal() ?: 0.toBigDecimal()
                val balance = (subscriber.data["balance"] as? String)?.toBigDecimal() ?: 0.toBigDecimal()
                subscriber.data["balance"] = (balance + amount).setScale(2).toPlainString()
            }
            voucherReply(SUCCESS, "Voucher redeemed")
        }
    }

    /** The cms section for the request's languageId; English ("1") when the seed has none for it. */
    private fun language(state: StubState, request: StubRequest): Map<*, *> {
        val cms = state.section("cms")
        return cms[request.query["languageId"]] as? Map<*, *> ?: cms["1"] as? Map<*, *> ?: emptyMap<Any, Any>()
    }

    private fun voucherReply(status: String, description: String) =
        ok(mapOf("accepted" to (status == SUCCESS), "status" to status, "description" to description))
}
