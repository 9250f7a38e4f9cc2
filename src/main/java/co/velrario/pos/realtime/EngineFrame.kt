package co.velrario.pos.realtime

/**
 * A decoded engine.io packet as the app cares about it.
 */
sealed interface EngineFrame {
    /** The connection handshake, carrying the negotiated ping cadence. */
    data class Open(val pingIntervalMs: Long, val pingTimeoutMs: Long) : EngineFrame

    /** Liveness probe from the server. */
    data object Ping : EngineFrame

    /** The server closed the session. */
    data object Close : EngineFrame

    /** A single Socket.io packet carried as a string payload. */
    data class Message(val data: String) : EngineFrame

    /** Any other packet. */
    data object Other : EngineFrame
}
