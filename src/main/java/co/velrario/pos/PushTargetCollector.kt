package co.velrario.pos

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.first

/**
 * Opens the tab a push points at, once the POS screen is showing.
 */
class PushTargetCollector(private val viewModel: PosViewModel) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        // Suspends until the POS screen shows, holding back further targets meanwhile.
        viewModel._state.first { it.screen == Screen.Pos }
        // An unrecognised target still clears the pending value below.
        pushTarget(value)?.let {
            viewModel.selectTab(it)
            viewModel.withdraw.refresh()
        }
        // Consumed: clear the pending push target.
        PushBus.open.value = null
    }
}
