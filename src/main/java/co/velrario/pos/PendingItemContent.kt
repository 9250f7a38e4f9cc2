/*
 * Renders the list element at an index through PendingRow and wires that row's callback to shared
 * selection state.
 */
package co.velrario.pos

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import co.velrario.pos.data.CashWithdrawalItemDto

class PendingItemContent(private val items: List<*>, private val deciding: MutableState<CashWithdrawalItemDto?>) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val it = items[index] as CashWithdrawalItemDto
        // The callback writes this row's item into deciding, a state the caller owns and can
        // observe.
        PendingRow(it) { deciding.value = it }
    }
}
