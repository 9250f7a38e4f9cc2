package co.velrario.pos.realtime

import kotlinx.coroutines.channels.ReceiveChannel

/**
 * One live WebSocket connection, reduced to the two things the session loop needs:
 * take the next inbound text frame, and send one.
 */
interface RealtimeSocket {
    /** Inbound text frames, in order. */
    val incoming: ReceiveChannel<String>

    /** Send one text frame. */
    suspend fun send(text: String)
}
