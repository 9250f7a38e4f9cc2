package co.velrario.pos.realtime

import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Keeps the Socket.IO connection to the API gateway open. This client owns ONLY connectivity:
 * connect, `connected` handshake, heartbeat, and reconnect. It does not interpret what any
 * event means — every server event it can map is emitted on [events] for downstream handling.
 *
 * ### Connection signal
 *
 * Every connection (first connect AND every reconnect) emits a [RealtimeEvent.Connected]
 * after [CATCH_UP_MIN_MS] plus a random share of [CATCH_UP_SPREAD_MS], so that many tills
 * reconnecting at once do not act in the same instant. Reconnect waits come from
 * [ReconnectBackoff].
 *
 * ### Connection health
 *
 * [connected] only becomes true after a Socket.IO `connected` packet has actually been
 * received — not merely the transport handshake. Until then, reads time out after
 * [HANDSHAKE_TIMEOUT_MS]; afterwards after the negotiated
 * `pingInterval + pingTimeout + LIVENESS_SLACK_MS`. Server silence longer than that ends the
 * session, which would otherwise hang forever with no exception.
 *
 * ### Reset rule
 *
 * The backoff resets only after the connection survives [STABLE_AFTER_MS] — never on bare
 * connect.
 *
 * @param baseUrl the environment root.
 * @param tokens returns the current raw access token, `null` when signed out. Read fresh on
 *   EVERY (re)connect, so a replaced token is picked up without restarting the client.
 * @param transport the connection transport (see [RealtimeTransport]).
 * @param random the jitter source.
 */
class RealtimeClient(
    baseUrl: String = System.getProperty("velrario.api") ?: "https://api.till-service.example",
    private val tokens: () -> String?,
    private val transport: RealtimeTransport = KtorRealtimeTransport(),
    private val random: Random = Random.Default,
    // The scheme word prefixed to the token in the `Authorization` entry handed to the transport.
    private val authScheme: String = "Bearer",
) : RealtimeFeed {

    private val url: String = socketUrl(baseUrl)

    private val _events = MutableSharedFlow<RealtimeEvent>(
        // DROP_OLDEST (not SUSPEND) so a collector that stops consuming can never wedge the
        // reader loop, which must keep answering PINGs.
        extraBufferCapacity = 64,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    override val events: SharedFlow<RealtimeEvent> = _events.asSharedFlow()

    private val _connected = MutableStateFlow(false)
    override val connected: StateFlow<Boolean> = _connected.asStateFlow()

    private var job: Job? = null

    /**
     * Starts the connect/read/reconnect loop in [scope]. Does nothing while already running.
     *
     * The loop reads the access token through [tokens] at the top of every (re)connect — it
     * backs off while there is none and never attempts a connection without one. [connected]
     * is cleared whenever the loop ends.
     */
    fun start(scope: CoroutineScope) {
        // A finished or cancelled job does not block a restart.
        if (job?.isActive == true) return
        job = scope.launch {
            try {
                run()
            } finally {
                // Also runs when the loop is cancelled or throws, so connected never stays true
                // after the loop ends.
                _connected.value = false
            }
        }
    }

    /** Cancels the loop and clears [connected]. */
    fun stop() {
        job?.cancel()
        // Clearing the job lets a later start launch a new loop.
        job = null
        _connected.value = false
    }

    private suspend fun run() {
        val backoff = ReconnectBackoff(random)
        while (true) {
            val token = tokens()
            // A missing token counts as a drop, not a rejection, so the loop keeps polling for one
            // at the normal backoff.
            val end = if (token == null) SessionEnd.Dropped else connectOnce(token, backoff)
            // Cleared before the backoff wait, because the launched signal may have set it during
            // the session.
            _connected.value = false
            delay(backoff.next(rejected = end == SessionEnd.Rejected))
        }
    }

    private suspend fun connectOnce(token: String, backoff: ReconnectBackoff): SessionEnd {
        var end: SessionEnd = SessionEnd.Dropped
        try {
            transport.connect(url, mapOf("Authorization" to "$authScheme $token")) { socket ->
                end = runSession(socket, backoff)
            }
        } catch (e: CancellationException) {
            // Rethrows only if this coroutine itself was cancelled; otherwise a plain drop.
            coroutineContext.ensureActive()
        } catch (e: Exception) {
            // Unreachable host, DNS failure, TLS failure — the loop must survive it and back off.
        }
        // Stays Dropped when connect throws before any session runs.
        return end
    }

    /**
     * Drives one connected session: Engine.IO open → Socket.IO `connected` → events.
     *
     * Returns [SessionEnd.Rejected] ONLY when the server Socket.IO-disconnects or refuses this
     * client before the session has stayed up for [STABLE_AFTER_MS]. Every other ending — a
     * liveness timeout, an Engine.IO close, a transport drop — returns [SessionEnd.Dropped].
     */
    private suspend fun runSession(
        socket: RealtimeSocket,
        backoff: ReconnectBackoff,
    ): SessionEnd = coroutineScope {
        var stable = false
        var connectedSeen = false
        // Until the Socket.IO `connected` packet arrives, use the handshake timeout. After that
        // it becomes pingInterval + pingTimeout + slack, as negotiated by the Engine.IO `open`.
        var readTimeoutMs = HANDSHAKE_TIMEOUT_MS
        // This starts at the handshake value, so a `connected` packet that arrives without any
        // Engine.IO `open` leaves the read timeout at 15000 ms.
        var livenessTimeoutMs = HANDSHAKE_TIMEOUT_MS
        try {
            while (true) {
                val result = withTimeoutOrNull(readTimeoutMs) { socket.incoming.receiveCatching() }
                    ?: return@coroutineScope SessionEnd.Dropped  // heartbeat presumed dead
                // A closed incoming channel yields null here and ends the session as a drop.
                val frame = result.getOrNull() ?: return@coroutineScope SessionEnd.Dropped
                when (val engine = parseEngineFrame(frame)) {
                    is EngineFrame.Open -> {
                        livenessTimeoutMs = engine.pingIntervalMs + engine.pingTimeoutMs + LIVENESS_SLACK_MS
                        // Sent only after `open`, because the Socket.IO connect must follow the
                        // Engine.IO handshake.
                        socket.send("40")  // Socket.IO CONNECT to the root namespace
                    }
                    // Answered in every session state, even before `connected`, so the server
                    // never times this client out.
                    EngineFrame.Ping -> socket.send("3")  // Engine.IO PONG — unconditional
                    EngineFrame.Close -> return@coroutineScope SessionEnd.Dropped
                    is EngineFrame.Message -> when (val packet = parseSocketPacket(engine.data)) {
                        SocketPacket.Connected -> {
                            // A repeated `connected` on the same session is ignored, so it never
                            // arms a second watchdog or emits a second signal.
                            if (!connectedSeen) {
                                // First `connected` on this session: arm the reset watchdog and,
                                // after a short jitter, emit the [RealtimeEvent.Connected] signal.
                                launch {
                                    delay(STABLE_AFTER_MS)
                                    // Disconnected and ConnectError read this flag. Once it is
                                    // set, a server refusal backs off as a plain drop instead of a
                                    // rejection.
                                    stable = true
                                    backoff.reset()
                                }
                                launch {
                                    // nextLong(2000) returns 0 to 1999, so the signal fires
                                    // between 1000 and 2999 ms after `connected`.
                                    delay(random.nextLong(CATCH_UP_SPREAD_MS) + CATCH_UP_MIN_MS)
                                    _connected.value = true
                                    // With DROP_OLDEST this never suspends, so the signal cannot
                                    // stall on a slow collector.
                                    _events.emit(RealtimeEvent.Connected)
                                }
                                // Switches from the handshake timeout to the negotiated liveness
                                // window. For example, with pingInterval 25000, pingTimeout 20000
                                // and slack 5000, a read times out after 50000 ms.
                                readTimeoutMs = livenessTimeoutMs
                                connectedSeen = true
                            }
                        }
                        // A Socket.IO-level refusal before the session proved stable counts as a
                        // rejection of this token; afterwards it is a plain drop.
                        SocketPacket.Disconnected ->
                            return@coroutineScope if (stable) SessionEnd.Dropped else SessionEnd.Rejected
                        SocketPacket.ConnectError ->
                            return@coroutineScope if (stable) SessionEnd.Dropped else SessionEnd.Rejected
                        is SocketPacket.Event -> packet.toRealtimeEvent()?.let { _events.emit(it) }
                        SocketPacket.Other -> Unit
                    }
                    EngineFrame.Other -> Unit
                }
            }
            // This value is never reached, but coroutineScope needs a SessionEnd as its last
            // expression.
            @Suppress("UNREACHABLE_CODE") SessionEnd.Dropped
        } finally {
            // Stops the stability watchdog and the pending connect signal. Without this, a dead
            // session could still reset the backoff or set connected to true after it ended. It
            // also lets coroutineScope return without waiting for those children.
            coroutineContext.cancelChildren()
        }
    }

    /** How [connectOnce] ended — see [runSession] for when each applies. */
    private enum class SessionEnd { Dropped, Rejected }

    private companion object {
        /** How long a session may stay silent before the Socket.IO `connected` packet, and how
         *  much slack the liveness timeout allows around the server-negotiated intervals. */
        const val HANDSHAKE_TIMEOUT_MS = 15_000L
        const val LIVENESS_SLACK_MS = 5_000L

        /** How long a connection must survive before the backoff resets. */
        const val STABLE_AFTER_MS = 30_000L

        /** Every connect emits [RealtimeEvent.Connected] after this minimum delay plus a
         *  random share of the spread. */
        const val CATCH_UP_MIN_MS = 1_000L
        const val CATCH_UP_SPREAD_MS = 2_000L
    }
}
