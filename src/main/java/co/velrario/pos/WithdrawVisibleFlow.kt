package co.velrario.pos

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps a [PosState] flow to withdraw visibility through [WithdrawVisibleMapper].
 */
class WithdrawVisibleFlow(private val source: Flow<PosState>) : Flow<Boolean> {
    /**
     * Each collect wraps the collector anew; repeated values pass through unfiltered.
     */
    override suspend fun collect(collector: FlowCollector<Boolean>) =
        source.collect(WithdrawVisibleMapper(collector))
}
