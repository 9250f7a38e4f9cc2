package co.velrario.pos

import kotlinx.coroutines.flow.FlowCollector

/**
 * Reacts to incoming push data: a cash request on the POS screen refreshes the withdraw list and rings.
 */
class PushTypeCollector(private val viewModel: PosViewModel) : FlowCollector<Map<String, String>> {
    override suspend fun emit(value: Map<String, String>) {
        // Other push types, and cash requests arriving off the POS screen, are ignored.
        if (value["type"] == "cash-request" && viewModel._state.value.screen == Screen.Pos) {
            viewModel.withdraw.refresh()
            viewModel.ring()
        }
    }
}
