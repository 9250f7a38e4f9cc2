package co.velrario.pos.realtime

import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The seam between the live connection and everything that consumes it, so a
 * consumer can be driven by events without holding a socket open.
 */
interface RealtimeFeed {
    /** Whether the socket is currently up. */
    val connected: StateFlow<Boolean>

    /** Every recognised event, in arrival order. */
    val events: SharedFlow<RealtimeEvent>
}
