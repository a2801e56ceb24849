// Stands in for the backend's user-info endpoint (see StubServer.kt): a subscriber's own details,
// for that subscriber's token only.
package backend

object UserEndpoints : StubArea {
    override fun register(router: Router) {
        router.get("/api/mcuser/{userId}/getUserinfo") { request, state ->
            val userId = request.pathParams.getValue("userId")
            state.tokens.refuseUnlessUser(request, userId)?.let { return@get it }
            val subscriber = state.subscriber(userId) ?: return@get errorReply(404, "Unknown user")
            ok(subscriber.userInfo)
        }
    }
}
