package co.velrario.pos

import co.velrario.pos.realtime.RealtimeEvent
import kotlinx.coroutines.flow.FlowCollector

internal class RealtimeEventCollector(
    private val menuBatcher: LiveSyncBatcher,
    private val batcher: LiveSyncBatcher,
    private val viewModel: PosViewModel,
) : FlowCollector<RealtimeEvent> {
    /**
     * The catalog check runs before the when, so one event can mark the menu batch and a live
     * resource too.
     */
    override suspend fun emit(event: RealtimeEvent) {
        // Menu-affecting events mark the catalog for a batched refresh
        if (nudgesMenu(event)) menuBatcher.mark(setOf("catalog"))
        when (event) {
            // On connect: catch up on every live resource
            RealtimeEvent.Connected -> batcher.mark(ALL_LIVE_RESOURCES)
            // Targeted invalidation from the server — just what changed
            is RealtimeEvent.Sync -> batcher.mark(setOf(event.resource))
            // Cash requests skip batching: the withdraw state refreshes first, then the device
            // rings.
            RealtimeEvent.CashRequest -> {
                viewModel.withdraw.refresh()
                viewModel.ring()
            }
            // Print events need nothing here
            RealtimeEvent.PrintJobsQueued, is RealtimeEvent.PrinterCommand -> Unit
        }
    }
}
