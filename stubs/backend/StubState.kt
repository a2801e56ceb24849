// Stands in for the backend's data and its token service (see StubServer.kt): the seed file's
// sections in memory, the subscribers, and the tokens handed out.
package backend

import com.squareup.moshi.Moshi
import java.io.File
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/** JSON as plain maps, lists, strings, numbers (Double) and booleans. */
object Json {
    private val adapter = Moshi.Builder().build().adapter(Any::class.java).serializeNulls()

    fun parse(text: String): Any? = adapter.fromJson(text)

    @Suppress("UNCHECKED_CAST")
    fun obj(text: String): Map<String, Any?> =
        parse(text) as? Map<String, Any?> ?: throw IllegalArgumentException("Expected a JSON object")

    fun write(value: Any?): String = adapter.toJson(value)
}

class StubState private constructor(private val seed: MutableMap<String, Any?>) {

    /** A top-level section of the seed; each area of endpoints keeps its data under its own key. */
    @Suppress("UNCHECKED_CAST")
    fun section(name: String): MutableMap<String, Any?> =
        seed[name] as? MutableMap<String, Any?> ?: mutableMapOf<String, Any?>().also { seed[name] = it }

    @Suppress("UNCHECKED_CAST")
    val subscribers: List<Subscriber> =
        (seed["subscribers"] as? List<MutableMap<String, Any?>>).orEmpty().map { Subscriber(it) }

    /** The subscriber with this number; separators and a leading +47 are ignored. */
    fun subscriber(number: String?): Subscriber? {
        val wanted = normalise(number ?: return null)
        return subscribers.firstOrNull { normalise(it.number) == wanted }
    }

    val tokens = TokenService(this, (section("auth")["tokenMinutes"] as? Double)?.toLong() ?: 60)

    companion object {
        @Suppress("UNCHECKED_CAST")
        fun load(file: File): StubState = StubState(Json.obj(file.readText()) as MutableMap<String, Any?>)

        fun normalise(number: String) = number.filter { it.isDigit() }.removePrefix("47").takeLast(8)
    }
}

/** A subscriber of the seed; [data] holds every key, also those later areas add. */
class Subscriber(val data: MutableMap<String, Any?>) {
    val number: String get() = data["number"] as String
    var password: String?
        get() = data["password"] as String?
        set(value) { data["password"] = value }
    val smsCode: String? get() = data["smsCode"] as String?
    val customerType: String? get() = data["customerType"] as String?
    var mixit: Boolean
        get() = data["mixit"] == true
        set(value) { data["mixit"] = value }

    /** The getUserinfo body: the seed's user info with the number as CELLPHONE. */
    @Suppress("UNCHECKED_CAST")
    val userInfo: Map<String, Any?>
        get() = (data["userInfo"] as? Map<String, Any?>).orEmpty() + ("CELLPHONE" to number)
}

/** A token handed out: for a subscriber's number, or anonymous ("basic") when [number] is null. */
class Grant(val token: String, val number: String?, val expiresAt: Long)

/**
 * The token service: hands out tokens, knows which are valid, and answers whether a request may act
 * for a subscriber. Tokens are valid for the seed's auth.tokenMinutes.
 */
class TokenService(private val state: StubState, private val minutes: Long) {
    private val grants = ConcurrentHashMap<String, Grant>()

    /** The number (or "basic") of every token handed out, in order. */
    val issued: MutableList<String> = CopyOnWriteArrayList()

    /** A new token as the app's Token JSON. */
    fun issue(number: String?): Map<String, Any?> {
        val now = System.currentTimeMillis()
        val grant = Grant(UUID.randomUUID().toString(), number, now + minutes * 60_000)
        grants[grant.token] = grant
        issued.add(number ?: "basic")
        return mapOf(
            "accessToken" to grant.token,
            "accessTokenExpires" to serverTime(grant.expiresAt),
            "refreshToken" to UUID.randomUUID().toString(),
            "refreshTokenExpires" to serverTime(now + 30L * 24 * 3600_000),
            "scopeValue" to scope(grant),
            "subscriberIDHash" to number?.let { hash(it) },
            "REQUIRESMFA" to "0"
        )
    }

    /** The valid grant of a token, or null for an unknown, revoked or expired one. */
    fun grant(token: String?): Grant? =
        token?.let { grants[it] }?.takeIf { it.expiresAt > System.currentTimeMillis() }

    /** "mcuser" for a subscriber (with "mixit" for a Mixit customer), "basic" for the anonymous token. */
    fun scope(grant: Grant): String {
        val subscriber = state.subscriber(grant.number ?: return "basic")
        return if (subscriber?.mixit == true) "mcuser mixit" else "mcuser"
    }

    /** Revokes the tokens of a number, or every token when [number] is null; gives how many. */
    fun revoke(number: String? = null): Int {
        val gone = grants.values.filter { number == null || it.number == number }
        gone.forEach { grants.remove(it.token) }
        return gone.size
    }

    /** Null when the request carries any valid token, else the 401 to send. */
    fun refuseUnlessAny(request: StubRequest): Reply? =
        if (grant(request.bearerToken) == null) errorReply(401, "Unauthorized") else null

    /** Null when the request carries a valid token of the subscriber [userId]; else 401 or 403. */
    fun refuseUnlessUser(request: StubRequest, userId: String): Reply? {
        val grant = grant(request.bearerToken) ?: return errorReply(401, "Unauthorized")
        val number = grant.number ?: return errorReply(403, "Forbidden")
        return if (StubState.normalise(number) == StubState.normalise(userId)) null else errorReply(403, "Forbidden")
    }

    private fun serverTime(millis: Long): String = SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.ROOT)
        .apply { timeZone = TimeZone.getTimeZone("Europe/Oslo") }.format(Date(millis))

    private fun hash(value: String): String = MessageDigest.getInstance("SHA-256")
        .digest(value.toByteArray()).joinToString("") { "%02x".format(it) }.take(16)
}
