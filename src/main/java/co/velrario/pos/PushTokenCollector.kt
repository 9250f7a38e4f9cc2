package co.velrario.pos

import kotlinx.coroutines.flow.FlowCollector

/**
 * Passes a new push token to the registrar while on the POS screen and already registered.
 */
class PushTokenCollector(private val viewModel: PosViewModel) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        // Tokens arriving off the POS screen or before registration are dropped, not queued.
        if (viewModel._state.value.screen == Screen.Pos && viewModel.pushRegistrar.registered != null) {
            viewModel.pushRegistrar.onNewToken(value)
        }
    }
}
