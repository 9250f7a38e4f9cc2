package co.velrario.pos.realtime

/**
 * A live event pushed by the server. Only the socket events modelled here are
 * surfaced; every other event is ignored.
 */
sealed interface RealtimeEvent {
    /** The WebSocket connection came up. */
    data object Connected : RealtimeEvent

    /** A peer mutated [Sync.resource]. */
    data class Sync(val resource: String) : RealtimeEvent

    /** `print-job` — print jobs were queued. */
    data object PrintJobsQueued : RealtimeEvent

    /** `printer-command` — a server-directed printer command. */
    data class PrinterCommand(
        val id: String,
        val type: String,
        val branchId: String?,
        val address: String?,
    ) : RealtimeEvent

    /** `cash-request` — a cash request arrived. */
    data object CashRequest : RealtimeEvent
}
