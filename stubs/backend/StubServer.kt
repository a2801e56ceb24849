// Stands in for the app's backend API and its token service, which can't be had here: one small
// HTTP server on a loopback port, its state in memory, loaded from stubs/backend/seed.json. Each
// area of endpoints is one StubArea file beside this one, listed in `areas` below.
// Start: `StubServer.start()` gives the base URL; set it as the system property mx.baseURL (read
// by Config.baseURL, and by the token service's URL unless mx.authBaseURL is set) before the
// Application is created.
package backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors

object StubServer {
    /** System property naming another seed file; the default is stubs/backend/seed.json under the working directory. */
    const val SEED_PROPERTY = "mx.stub.seed"

    /** The endpoint areas; a new area is one file and one entry here. */
    private val areas: List<StubArea> =
        listOf(AuthEndpoints, UserEndpoints, PaymentEndpoints, StartEndpoints, UsageEndpoints, SupportEndpoints, OnboardingEndpoints, HistoryEndpoints)

    private var server: HttpServer? = null
    private val router = Router()

    /** The backend's data, fresh from the seed at start and at [reset]. */
    @Volatile
    lateinit var state: StubState
        private set

    /** Every request received since the start or the last [reset], in order. */
    val requests: MutableList<StubRequest> = CopyOnWriteArrayList()

    /** Starts the server once and gives its base URL ("http://127.0.0.1:<port>/"). */
    @Synchronized
    fun start(): String {
        server?.let { return baseUrl(it) }
        state = StubState.load(seedFile())
        areas.forEach { it.register(router) }
        val created = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        created.createContext("/") { exchange -> exchange.use { handle(it) } }
        created.executor = Executors.newCachedThreadPool { runnable ->
            Thread(runnable, "stub-backend").apply { isDaemon = true }
        }
        created.start()
        server = created
        return baseUrl(created)
    }

    /** Back to the seed's data, with no tokens issued and no requests recorded. */
    @Synchronized
    fun reset() {
        state = StubState.load(seedFile())
        requests.clear()
    }

    @Synchronized
    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun baseUrl(server: HttpServer) =
        "http://${server.address.address.hostAddress}:${server.address.port}/"

    private fun seedFile() = File(System.getProperty(SEED_PROPERTY) ?: "stubs/backend/seed.json")

    private fun handle(exchange: HttpExchange) {
        val uri = exchange.requestURI
        val request = StubRequest(
            method = exchange.requestMethod,
            path = uri.path,
            query = parseQuery(uri.rawQuery),
            headers = exchange.requestHeaders.entries.associate { (name, values) -> name.lowercase() to values.joinToString(",") },
            body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        )
        requests.add(request)
        val reply = try {
            router.dispatch(request, state)
        } catch (e: Exception) {
            Reply(400, mapOf("message" to (e.message ?: e.toString())))
        }
        val bytes = Json.write(reply.body).toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        reply.headers.forEach { (name, value) -> exchange.responseHeaders.add(name, value) }
        exchange.sendResponseHeaders(reply.status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun parseQuery(raw: String?): Map<String, String> =
        raw.orEmpty().split("&").filter { it.isNotEmpty() }.associate {
            val name = it.substringBefore("=")
            URLDecoder.decode(name, "UTF-8") to URLDecoder.decode(it.substringAfter("=", ""), "UTF-8")
        }
}

/** One area of endpoints, registered on the router at start. */
interface StubArea {
    fun register(router: Router)
}

/** A received request; header names are lower case. */
class StubRequest(
    val method: String,
    val path: String,
    val query: Map<String, String>,
    val headers: Map<String, String>,
    val body: String
) {
    /** The values of the route pattern's {name} parts. */
    var pathParams: Map<String, String> = emptyMap()
        internal set

    fun header(name: String): String? = headers[name.lowercase()]

    /** The body as a JSON object (empty when there is no body). */
    fun json(): Map<String, Any?> = if (body.isBlank()) emptyMap() else Json.obj(body)

    /** The token from "Authorization: Bearer <token>" or "Authorization: <token>". */
    val bearerToken: String?
        get() = header("Authorization")?.removePrefix("Bearer ")?.trim()?.takeIf { it.isNotEmpty() }
}

/** A reply: HTTP status, a body written as JSON, and any further headers (a redirect's Location). */
class Reply(val status: Int, val body: Any?, val headers: Map<String, String> = emptyMap())

fun ok(body: Any?) = Reply(200, body)

fun errorReply(status: Int, message: String) = Reply(status, mapOf("message" to message))

/** Routes by method and path pattern ("/api/mcuser/{userId}/getUserinfo"). */
class Router {
    private class Route(val method: String, val parts: List<String>, val handler: (StubRequest, StubState) -> Reply)

    private val routes = CopyOnWriteArrayList<Route>()

    fun get(pattern: String, handler: (StubRequest, StubState) -> Reply) = add("GET", pattern, handler)

    fun post(pattern: String, handler: (StubRequest, StubState) -> Reply) = add("POST", pattern, handler)

    fun add(method: String, pattern: String, handler: (StubRequest, StubState) -> Reply) {
        routes.add(Route(method, split(pattern), handler))
    }

    fun dispatch(request: StubRequest, state: StubState): Reply {
        val parts = split(request.path)
        for (route in routes) {
            if (route.method != request.method || route.parts.size != parts.size) continue
            val params = mutableMapOf<String, String>()
            val matches = route.parts.indices.all { i ->
                val part = route.parts[i]
                if (part.startsWith("{") && part.endsWith("}")) {
                    params[part.substring(1, part.length - 1)] = parts[i]
                    true
                } else part == parts[i]
            }
            if (matches) {
                request.pathParams = params
                return route.handler(request, state)
            }
        }
        return errorReply(404, "No such endpoint: ${request.method} ${request.path}")
    }

    private fun split(path: String) = path.split("/").filter { it.isNotEmpty() }
}
