/*
 * Feeds every realtime event from the client into a collector bound to both batchers and the view
 * model.
 */
package co.velrario.pos

import co.velrario.pos.realtime.RealtimeClient

internal suspend fun collectRealtimeEvents(
    rt: RealtimeClient,
    menuBatcher: LiveSyncBatcher,
    batcher: LiveSyncBatcher,
    viewModel: PosViewModel,
) {
    rt.events.collect(RealtimeEventCollector(menuBatcher, batcher, viewModel))
}
