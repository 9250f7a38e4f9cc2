package co.velrario.pos

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/**
 * On every print host status update, re-applies the print host device to the view model's state.
 */
class PrintHostCollector(private val model: PosViewModel) : FlowCollector<PrintHostStatus> {
    /**
     * The emitted status is ignored; any update re-derives the device from current state.
     */
    override suspend fun emit(value: PrintHostStatus) = model._state.update { model.withPrintHostDevice(it) }
}
