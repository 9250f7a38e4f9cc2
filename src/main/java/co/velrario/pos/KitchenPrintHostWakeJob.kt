/*
 * Suspends until one wake signal arrives on the channel, consuming that signal.
 */
package co.velrario.pos

import kotlinx.coroutines.channels.Channel

private class KitchenPrintHostWakeJob(
    private val wake: Channel<Unit>,
) {
    suspend fun run() {
        wake.receive()
    }
}
