package co.velrario.pos.realtime

import io.ktor.client.HttpClient
import io.ktor.client.plugins.websocket.WebSockets
import io.ktor.client.plugins.websocket.webSocket
import io.ktor.client.request.header
import io.ktor.websocket.Frame
import io.ktor.websocket.readText
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.produce

/**
 * The Ktor Client WebSocket adapter behind [RealtimeTransport]. Pure transport:
 * it knows nothing about engine.io or Socket.io framing. One lazily built
 * HttpClient backs every connection.
 */
internal class KtorRealtimeTransport : RealtimeTransport {

    override suspend fun connect(
        url: String,
        headers: Map<String, String>,
        session: suspend (RealtimeSocket) -> Unit,
    ) {
        // This call suspends until the session block returns, so connect stays suspended for the
        // whole connection.
        wsClient.webSocket(
            urlString = url,
            request = { for ((key, value) in headers) header(key, value) },
        ) {
            // Adapt Ktor's incoming Frame flow to the plain Strings the app
            // reads, on this connection's scope: the adapter owns the bridge
            // job and closes it after the caller's session block ends.
            val inbox = produce<String> {
                // The loop ends when the server closes the socket, which closes inbox and ends the
                // caller's receive loop.
                for (frame in this@webSocket.incoming) {
                    if (frame is Frame.Text) send(frame.readText())
                    // Non-text frames are dropped.
                }
            }
            try {
                session(object : RealtimeSocket {
                    override val incoming: ReceiveChannel<String> = inbox
                    override suspend fun send(text: String) = this@webSocket.send(Frame.Text(text))
                })
            } finally {
                // Cancelling in finally also stops the bridge when session throws, so no frame is
                // read after the caller's block has ended.
                inbox.cancel()
            }
        }
    }

    private companion object {
        /** Built on first use and shared by every connection. */
        val wsClient: HttpClient by lazy { HttpClient { install(WebSockets) } }
    }
}
