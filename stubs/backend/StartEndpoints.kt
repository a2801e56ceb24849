// Stands in for the backend's endpoints of the app's start and services area (see StubServer.kt):
// the app-version status, worked out from the seed's section "appVersion" (per platform: latest and
// minimum version code, maintenance), and a subscriber's SIM card (the seed's "sim" of the
// subscriber), for that subscriber's token only.
package backend

object StartEndpoints : StubArea {
    override fun register(router: Router) {
        // 0 valid, 1 a newer version is out, 2 this version may no longer be used, 3 maintenance
        router.get("/api/system/app/version/status") { request, state ->
            state.tokens.refuseUnlessAny(request)?.let { return@get it }
            val os = request.query["os"] ?: return@get errorReply(400, "os is missing")
            val version = request.query["version"]?.toIntOrNull() ?: return@get errorReply(400, "version is missing")
            val platform = state.section("appVersion")[os] as? Map<*, *> ?: return@get errorReply(400, "Unknown os $os")
            val status = when {
                platform["maintenance"] == true -> 3
                version < (platform["minimum"] as Double).toInt() -> 2
                version < (platform["latest"] as Double).toInt() -> 1
                else -> 0
            }
            ok(listOf(mapOf("STATUS" to status)))
        }

        router.get("/api/mcuser/{userId}/getSimInfo") { request, state ->
            val userId = request.pathParams.getValue("userId")
            state.tokens.refuseUnlessUser(request, userId)?.let { return@get it }
            val subscriber = state.subscriber(userId) ?: return@get errorReply(404, "Unknown user")
            val sim = subscriber.data["sim"] as? Map<*, *> ?: return@get errorReply(404, "No SIM card")
            ok(mapOf("SIM" to sim["sim"], "PIN" to sim["pin"], "PUK" to sim["puk"]))
        }
    }
}
