/*
 * Relays realtime feed events to the print side: queued jobs or a connection signal the wake
 * channel, and printer commands are answered by the host.
 */
package co.velrario.pos

import co.velrario.pos.realtime.RealtimeEvent
import co.velrario.pos.realtime.RealtimeFeed
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

internal class KitchenPrintHostFeedJob(
    private val feed: RealtimeFeed,
    private val wake: Channel<Unit>,
    private val host: KitchenPrintHost,
) {
    suspend fun run(scope: CoroutineScope) {
        feed.events.collect { event ->
            // New jobs or a fresh connection wake the print loop
            if (event == RealtimeEvent.PrintJobsQueued || event == RealtimeEvent.Connected) {
                wake.trySend(Unit)
            }
            if (event is RealtimeEvent.PrinterCommand) {
                // Each answer runs in its own coroutine with failures swallowed, so a slow or
                // throwing answer does not stall or end collection.
                scope.launch { runCatching { host.answer(event) } }
            }
        }
    }
}
