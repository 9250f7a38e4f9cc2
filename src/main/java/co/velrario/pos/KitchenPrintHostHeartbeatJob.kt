/*
 * Keeps the print host's heartbeat going for as long as the given scope stays active.
 */
package co.velrario.pos

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

internal class KitchenPrintHostHeartbeatJob(
    private val host: KitchenPrintHost,
) {
    suspend fun run(scope: CoroutineScope) {
        // Heartbeat right away, then every 30 seconds
        while (scope.isActive) {
            host.heartbeat()
            // Being cancellable, delay also ends the loop mid-wait when the scope is cancelled.
            delay(30_000L)
        }
    }
}
