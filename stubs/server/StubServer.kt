// Stand-in for the app's JSON back-end (…/emerald/), used by tests and runs on this machine (127.0.0.1).
package stubserver

import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

typealias Handler = (JsonObject) -> JsonObject

class ApiError(val code: String, message: String) : Exception(message)

fun fail(code: String, message: String): Nothing = throw ApiError(code, message)

fun obj(vararg fields: Pair<String, Any?>): JsonObject = JsonObject().apply {
    for ((key, value) in fields) add(key, json(value))
}

fun json(value: Any?): JsonElement = when (value) {
    null -> JsonNull.INSTANCE
    is JsonElement -> value
    is Number -> JsonPrimitive(value)
    is Boolean -> JsonPrimitive(value)
    else -> JsonPrimitive(value.toString())
}

fun ok(data: Any? = null, message: String = "Success"): JsonObject =
    obj("statusCode" to "2000", "message" to message).apply { if (data != null) add("data", json(data)) }

fun failure(code: String, message: String): JsonObject = obj("statusCode" to code, "message" to message)

fun JsonObject.child(key: String): JsonObject? = get(key)?.takeIf { it.isJsonObject }?.asJsonObject

fun JsonObject.text(key: String): String? =
    get(key)?.takeIf { it.isJsonPrimitive }?.asString?.trim()?.takeIf { it.isNotEmpty() }

fun JsonObject.need(key: String, message: String): String = text(key) ?: fail("4000", message)

class StubServer(val port: Int) {
    private val state = State().apply { root = "http://127.0.0.1:$port$PREFIX" }
    private val routes: Map<String, Handler> = coreRoutes(state) + listRoutes(state) + matmRoutes(state) + aepsRoutes(state) +
        dmrRoutes(state) + cardRoutes(state) + accsRoutes(state)
    private var server: HttpServer? = null
    private var pool: ExecutorService? = null

    fun start() {
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        val executor = Executors.newCachedThreadPool()
        http.createContext("/") { exchange -> try { serve(exchange) } finally { exchange.close() } }
        http.executor = executor
        http.start()
        server = http
        pool = executor
    }

    /** The last OTP texted to [mobile], as the person holding that phone reads it. */
    fun sms(mobile: String): String? = synchronized(state) { state.sms[mobile] }

    fun stop() {
        server?.stop(0)
        pool?.shutdownNow()
        server = null
        pool = null
    }

    private fun serve(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val key = if (path.startsWith(PREFIX)) path.removePrefix(PREFIX).trimEnd('/') else null
        val handler = key?.let { routes[it] }
        val method = if (key in GET_ROUTES) "GET" else "POST"
        val page = key?.let { synchronized(state) { state.pages[it] } }
        val (status, reply) = when {
            page != null -> 200 to page
            handler == null -> 404 to failure("4004", "Unknown endpoint")
            exchange.requestMethod != method -> 405 to failure("4005", "Only $method is supported")
            method == "GET" -> 200 to call(handler, "{}")
            else -> 200 to call(handler, body(exchange))
        }
        val bytes = reply.toString().toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.set("Content-Type", "${if (page != null) "text/html" else "application/json"}; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun body(exchange: HttpExchange): String {
        val bytes = exchange.requestBody.readBytes()
        val type = exchange.requestHeaders.getFirst("Content-Type").orEmpty()
        if (!type.startsWith("multipart/form-data")) return bytes.toString(Charsets.UTF_8)
        return multipartJson(bytes, type.substringAfter("boundary=").trim('"')).toString()
    }

    private fun call(handler: Handler, body: String): JsonObject = try {
        val request = JsonParser.parseString(body).takeIf { it.isJsonObject }?.asJsonObject
            ?: fail("4000", "Request body must be a JSON object")
        synchronized(state) { handler(request) }
    } catch (e: ApiError) {
        failure(e.code, e.message ?: "Request failed")
    } catch (e: JsonParseException) {
        failure("4000", "Malformed JSON")
    } catch (e: Exception) {
        failure("5000", "Internal error: $e")
    }

    companion object {
        const val PREFIX = "/emerald/"
    }
}

fun main(args: Array<String>) {
    val port = args.firstOrNull()?.toInt() ?: 18080
    StubServer(port).start()
    println("Stub server listening on http://127.0.0.1:$port${StubServer.PREFIX}")
    Thread.currentThread().join()
}
