package co.velrario.pos

import kotlinx.coroutines.flow.FlowCollector

/**
 * Projects the screen and tab onto "is the withdraw tab showing on the POS screen", and passes the
 * result to the wrapped [FlowCollector].
 */
class WithdrawVisibleMapper(private val collector: FlowCollector<Boolean>) : FlowCollector<PosState> {
    override suspend fun emit(value: PosState) {
        // Any other screen counts as hidden, even with the withdraw tab selected.
        collector.emit(value.screen == Screen.Pos && value.tab == Tab.Withdraw)
    }
}
