package co.velrario.pos.realtime

/**
 * Opens WebSockets. An interface so the session loop can be handed a scripted socket
 * instead of a live connection.
 */
interface RealtimeTransport {
    /**
     * Open [url] with [headers], and hand [session] the socket once the handshake has
     * completed. Returns when the connection is over.
     */
    suspend fun connect(
        url: String,
        headers: Map<String, String>,
        session: suspend (RealtimeSocket) -> Unit,
    )
}
