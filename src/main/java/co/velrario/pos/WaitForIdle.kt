package co.velrario.pos

import kotlinx.coroutines.flow.first

/**
 * Await the next state where [PosState.busy] has returned to false.
 */
suspend fun PosViewModel.waitForIdle(): PosState = state.first { !it.busy }
