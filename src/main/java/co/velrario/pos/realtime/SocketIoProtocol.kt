package co.velrario.pos.realtime

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull

/**
 * Pure Engine.IO / Socket.IO frame handling.
 */

private const val DEFAULT_PING_INTERVAL_MS = 25_000L
private const val DEFAULT_PING_TIMEOUT_MS = 20_000L

/** The Engine.IO pong frame. */
const val ENGINE_PONG = "3"
/** The Socket.IO connect packet for the default namespace. */
const val SOCKET_CONNECT = "40"

/**
 * Parse an Engine.IO text frame by the type digit it opens with. Missing or
 * unreadable handshake timings fall back to the defaults.
 */
fun parseEngineFrame(text: String): EngineFrame =
    when (text.firstOrNull()) {
        '0' -> {
            // A malformed handshake body yields null instead of throwing, so the frame still
            // parses as Open with default timings.
            val handshake =
                runCatching { Json.parseToJsonElement(text.substring(1)).jsonObject }.getOrNull()
            EngineFrame.Open(
                pingIntervalMs = handshake?.get("pingInterval")?.longField() ?: DEFAULT_PING_INTERVAL_MS,
                pingTimeoutMs = handshake?.get("pingTimeout")?.longField() ?: DEFAULT_PING_TIMEOUT_MS,
            )
        }
        '1' -> EngineFrame.Close
        '2' -> EngineFrame.Ping
        '4' -> EngineFrame.Message(text.substring(1))
        else -> EngineFrame.Other
    }

/**
 * jsonPrimitive throws on an object or array; catching it makes a wrong-typed timing read as
 * absent.
 */
private fun JsonElement.longField(): Long? = runCatching { jsonPrimitive.longOrNull }.getOrNull()

/**
 * Read a Socket.IO packet out of an Engine.IO message body. Anything not modelled
 * comes back as [SocketPacket.Other].
 */
fun parseSocketPacket(data: String): SocketPacket {
    val type = data.firstOrNull() ?: return SocketPacket.Other
    var rest = data.substring(1)

    // A namespace follows as `/name,`. Only the default namespace `/` is accepted.
    if (rest.startsWith("/")) {
        // A packet in another namespace, like `/admin,...`, is dropped; `/,` is stripped, and a
        // bare `/` leaves an empty rest.
        if (rest.substringBefore(',') != "/") return SocketPacket.Other
        rest = rest.substringAfter(',', missingDelimiterValue = "")
    }

    return when (type) {
        '0' -> SocketPacket.Connected
        '1' -> SocketPacket.Disconnected
        '4' -> SocketPacket.ConnectError
        '2' -> {
            // Skip the optional ack id, then the payload is `["name", ...args]`.
            rest = rest.dropWhile { it.isDigit() }
            // For `212["sync",{}]` the ack id 12 is dropped and parseEvent gets `["sync",{}]`.
            parseEvent(rest)
        }
        else -> SocketPacket.Other
    }
}

private fun parseEvent(json: String): SocketPacket {
    val parts = runCatching { Json.parseToJsonElement(json) as? JsonArray }.getOrNull()
        ?: return SocketPacket.Other
    // The first element must be a JSON string; a number or a missing name makes the packet Other.
    val name = runCatching { parts.firstOrNull()?.jsonPrimitive?.takeIf { it.isString }?.content }
        .getOrNull() ?: return SocketPacket.Other
    return SocketPacket.Event(name, parts.drop(1))
}

/**
 * Map a recognised [SocketPacket.Event] onto what the app cares about. Kept here,
 * next to the parser, so the table of "which events exist" lives in one place;
 * any other event name maps to null.
 */
fun SocketPacket.Event.toRealtimeEvent(): RealtimeEvent? =
    when (name) {
        "print-job" -> RealtimeEvent.PrintJobsQueued
        "cash-request" -> RealtimeEvent.CashRequest
        "sync" ->
            runCatching { args.firstOrNull()?.jsonObject?.get("resource")?.jsonPrimitive?.content }
                .getOrNull()
                ?.let(RealtimeEvent::Sync)
        "printer-command" ->
            runCatching {
                val job = args.firstOrNull()?.jsonObject
                val id = job?.stringField("id")
                val type = job?.stringField("type")
                // id and type are required; branchId and address may be absent or JSON null.
                if (job == null || id == null || type == null) null
                else
                    RealtimeEvent.PrinterCommand(
                        id = id,
                        type = type,
                        branchId = job.stringField("branchId"),
                        address = job.stringField("address"),
                    )
            }.getOrNull()
        else -> null
    }

/**
 * JSON null counts as absent; a nested object or array throws, and the runCatching in
 * toRealtimeEvent turns that into null.
 */
private fun JsonObject.stringField(key: String): String? =
    this[key]?.takeIf { it !is JsonNull }?.jsonPrimitive?.content

/**
 * The Socket.IO endpoint for an HTTP(S) [baseUrl]. `https` → `wss`, `http` → `ws`,
 * then the fixed Engine.IO v4 WebSocket path.
 */
fun socketUrl(baseUrl: String): String {
    val base = baseUrl.trimEnd('/')
    val scheme =
        when {
            base.startsWith("https://") -> "wss://" + base.removePrefix("https://")
            base.startsWith("http://") -> "ws://" + base.removePrefix("http://")
            else -> base
        }
    return "$scheme/socket.io/?EIO=4&transport=websocket"
}
