// Stands in for the token service's endpoints (see StubServer.kt): sign-in with password or SMS
// one-time code, the app's anonymous ("basic") token, one-time codes, token check and revoke, and
// the API's forgot-password call. A refused sign-in is answered 200 with "{}", malformed input 200
// with {"status":"400"}, which is how the app tells them apart.
package backend

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

object AuthEndpoints : StubArea {

    /** One-time codes sent and not yet used, by number; kept in the state's "auth" section. */
    @Suppress("UNCHECKED_CAST")
    fun sentCodes(state: StubState): MutableMap<String, String> = synchronized(state) {
        state.section("auth").getOrPut("sentCodes") { ConcurrentHashMap<String, String>() } as MutableMap<String, String>
    }

    /** Numbers a password reset was sent to, in order. */
    @Suppress("UNCHECKED_CAST")
    fun passwordResets(state: StubState): MutableList<String> = synchronized(state) {
        state.section("auth").getOrPut("passwordResets") { CopyOnWriteArrayList<String>() } as MutableList<String>
    }

    override fun register(router: Router) {
        router.post("/oauth/token") { request, state ->
            val body = request.json()
            val username = body["username"] as? String
            val password = body["password"] as? String
            val smsCode = body["smsCode"] as? String
            if (username.isNullOrBlank() || (password == null) == (smsCode == null)) {
                return@post ok(mapOf("status" to "400"))
            }
            val subscriber = state.subscriber(username) ?: return@post ok(emptyMap<String, Any?>())
            val accepted = if (password != null) {
                password == subscriber.password
            } else {
                // A code counts once, and only after it was sent.
                smsCode == subscriber.smsCode && sentCodes(state).remove(subscriber.number, smsCode)
            }
            if (accepted) ok(state.tokens.issue(subscriber.number)) else ok(emptyMap<String, Any?>())
        }

        router.post("/oauth/basic") { request, state ->
            @Suppress("UNCHECKED_CAST")
            val clients = state.section("auth")["clientIds"] as? List<String> ?: emptyList()
            if (request.json()["careBaseURL"] in clients) ok(state.tokens.issue(null))
            else errorReply(401, "Unknown client")
        }

        router.post("/oauth/onetimepassword") { request, state ->
            // The same reply whether the number is known or not.
            val subscriber = state.subscriber(request.json()["username"] as? String)
            val code = subscriber?.smsCode
            if (subscriber != null && code != null) sentCodes(state)[subscriber.number] = code
            ok(emptyMap<String, Any?>())
        }

        router.post("/oauth/check") { request, state ->
            val grant = state.tokens.grant(request.json()["token"] as? String)
                ?: return@post errorReply(401, "Unknown token")
            ok(mapOf("scopeValue" to state.tokens.scope(grant)))
        }

        router.post("/oauth/revoke") { request, state ->
            val subscriber = state.subscriber(request.json()["userId"] as? String)
            ok(mapOf("revoked" to (subscriber != null && state.tokens.revoke(subscriber.number) > 0)))
        }

        router.post("/api/mcuser/forgotPassword") { request, state ->
            state.tokens.refuseUnlessAny(request)?.let { return@post it }
            val subscriber = state.subscriber(request.json()["cellPhone"] as? String)
                ?: return@post errorReply(400, "Unknown number")
            passwordResets(state).add(subscriber.number)
            ok(emptyMap<String, Any?>())
        }
    }
}
