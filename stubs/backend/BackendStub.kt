// Stand-in for the POS backend, which cannot be had here: a small Ktor server (CIO engine) run
// in-process on 127.0.0.1 by the start and the tests. It answers every route the app's ApiClient
// calls from the in-memory state of Db (seeded by Seed.kt) and serves the realtime socket
// (Socket.IO over Engine.IO v4 on WebSocket at /socket.io/).
package co.velrario.pos.stub

import co.velrario.pos.data.velrarioJson
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.serialization.kotlinx.json.json
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.install
import io.ktor.server.cio.CIO
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import io.ktor.server.plugins.BadRequestException
import io.ktor.server.plugins.contentnegotiation.ContentNegotiation
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.response.respondBytes
import io.ktor.server.routing.Route
import io.ktor.server.routing.route
import io.ktor.server.routing.routing
import io.ktor.server.websocket.WebSockets
import io.ktor.server.websocket.webSocket
import io.ktor.util.reflect.typeInfo
import io.ktor.websocket.Frame
import io.ktor.websocket.close
import io.ktor.websocket.readText
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerializationException

object BackendStub {
    /** The server, its base URL ("http://127.0.0.1:<port>") and its stop. */
    class Running(private val server: EmbeddedServer<*, *>, val port: Int, val db: Db) {
        val baseUrl = "http://127.0.0.1:$port"
        fun stop() = server.stop(100, 1_000)
    }

    /** Starts a fresh, seeded server on 127.0.0.1; port 0 takes a free one. */
    fun start(port: Int = 0): Running {
        val db = Db().also { seed(it) }
        val server = embeddedServer(CIO, host = "127.0.0.1", port = port) {
            install(ContentNegotiation) { json(velrarioJson) }
            install(WebSockets)
            routing {
                realtime(db)
                Api(this, db).apply { account(); catalogue(); orders(); dining(); cash(); teya(); printing(); extras() }
            }
        }.start(wait = false)
        return Running(server, runBlocking { server.engine.resolvedConnectors().first().port }, db)
    }
}

@Serializable
private class ErrorBody(val code: String, val message: String)

/** One request: who sends it (user or device token), its path and query values, its body. */
class Req(val call: ApplicationCall, val db: Db) {
    private fun token(scheme: String) =
        call.request.headers[HttpHeaders.Authorization]?.takeIf { it.startsWith("$scheme ") }?.substringAfter(' ')
    val user: User by lazy {
        db.tokens[token("Bearer")]?.let { id -> db.users.first { it.id == id } } ?: throw Fail(401, "UNAUTHORIZED", "")
    }
    val device: Device by lazy {
        val t = token("Device")
        db.devices.firstOrNull { it.token == t } ?: throw Fail(401, "UNAUTHORIZED", "")
    }
    fun path(name: String) = call.parameters[name]!!
    fun query(name: String) = call.request.queryParameters[name]?.takeIf { it.isNotEmpty() }
    suspend inline fun <reified T : Any> body(): T = call.receive()
    fun need(permission: String) {
        if (permission !in user.permissions) throw Fail(403, "FORBIDDEN", "Forbidden")
    }
}

/** Routes of one area: each handler runs under the state lock; a [Fail] becomes its status and body. */
class Api(val route: Route, val db: Db) {
    inline fun <reified O> on(method: HttpMethod, path: String, crossinline f: suspend Req.() -> O) {
        route.route(path, method) { handle { guard(call) { reply(call, Req(call, db).f()) } } }
    }
    inline fun <reified O> get(path: String, crossinline f: suspend Req.() -> O) = on(HttpMethod.Get, path, f)
    inline fun <reified O> post(path: String, crossinline f: suspend Req.() -> O) = on(HttpMethod.Post, path, f)
    inline fun <reified O> put(path: String, crossinline f: suspend Req.() -> O) = on(HttpMethod.Put, path, f)
    inline fun <reified O> patch(path: String, crossinline f: suspend Req.() -> O) = on(HttpMethod.Patch, path, f)
    inline fun <reified O> delete(path: String, crossinline f: suspend Req.() -> O) = on(HttpMethod.Delete, path, f)

    suspend fun guard(call: ApplicationCall, block: suspend () -> Unit) {
        val fail = try {
            db.lock.withLock { block() }; null
        } catch (e: CancellationException) { throw e
        } catch (e: Fail) { e
        } catch (e: BadRequestException) { Fail(400, "BAD_REQUEST", e.cause?.message ?: e.message ?: "")
        } catch (e: SerializationException) { Fail(400, "BAD_REQUEST", e.message ?: "")
        }
        if (fail != null) call.respond(HttpStatusCode.fromValue(fail.status), ErrorBody(fail.code, fail.message ?: ""))
    }
}

suspend inline fun <reified O> reply(call: ApplicationCall, o: O) = when (o) {
    is Unit -> call.respond(HttpStatusCode.NoContent)
    is ByteArray -> call.respondBytes(o, ContentType.Application.Pdf)
    else -> call.respond(o, typeInfo<O>())
}

private const val PING_INTERVAL = 25_000L
private const val PING_TIMEOUT = 20_000L

/**
 * Engine.IO v4 over WebSocket: the handshake `0{…}` at once, a ping `2` every interval (no pong
 * `3` by the next one closes the socket), the Socket.IO connect ack `40{sid}` for the client's
 * `40` (`44` when its Authorization names no user or device); then events `42[…]` from [Db.emit].
 */
private fun Route.realtime(db: Db) = webSocket("/socket.io/") {
    val sid = db.lock.withLock { db.id("sid") }
    val auth = call.request.headers[HttpHeaders.Authorization].orEmpty()
    val branchId = db.lock.withLock {
        val t = auth.substringAfter(' ')
        when {
            auth.startsWith("Bearer ") -> db.tokens[t]?.let { id -> db.users.first { it.id == id }.branchId }
            auth.startsWith("Device ") -> db.devices.firstOrNull { it.token == t }?.branchId
            else -> null
        }
    }
    send(Frame.Text("0{\"sid\":\"$sid\",\"upgrades\":[],\"pingInterval\":$PING_INTERVAL,\"pingTimeout\":$PING_TIMEOUT,\"maxPayload\":1000000}"))
    val ponged = AtomicBoolean(true)
    val pinger = launch {
        while (true) {
            delay(PING_INTERVAL)
            if (!ponged.getAndSet(false)) { close(); break }
            send(Frame.Text("2"))
        }
    }
    val socket = Socket(outgoing, branchId)
    try {
        for (frame in incoming) {
            val text = (frame as? Frame.Text)?.readText() ?: continue
            when {
                text == "3" -> ponged.set(true)
                text.startsWith("40") && branchId == null -> { send(Frame.Text("44{\"message\":\"unauthorized\"}")); break }
                text.startsWith("40") -> { send(Frame.Text("40{\"sid\":\"$sid\"}")); db.sockets += socket }
                text.startsWith("41") || text == "1" -> break
            }
        }
    } finally {
        pinger.cancel()
        db.sockets -= socket
    }
}
