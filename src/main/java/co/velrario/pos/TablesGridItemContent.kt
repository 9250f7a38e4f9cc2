package co.velrario.pos

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import co.velrario.pos.data.TableDto

/**
 * items() content of the tables grid: one TableTile per table.
 */
@Composable
internal fun TablesGridItemContent(
    items: List<Any>,
    move: TableMoveStart?,
    currency: String,
    state: PosState,
    vm: PosViewModel,
    partyFor: MutableState<TableDto?>,
    scope: LazyGridItemScope,
    i: Int,
) {
    // Throws ClassCastException if the list holds anything but TableDto.
    val t = items[i] as TableDto
    // Null outside a move, otherwise whether this table is a legal move target.
    val legal = move?.let { canMoveTo(t, it.mode, it.from) }
    // Marks the tile that the current move started from.
    val moveSource = move?.from?.id == t.id
    val tableActionsEnabled = !state.busy
    val onOpenBill =
        if (move == null && t.hasOpenBill()) {
            // Keyed on vm and t, so a different table or view model rebuilds the action.
            remember(vm, t) { TablesScreenMoveHandler(vm, t) }
        } else {
            null
        }
    // Outside a move every table takes its party: a free one is seated by it, as the tap starts its order.
    val onShowParty =
        if (move == null) {
            remember(t) { { partyFor.value = t } }
        } else {
            null
        }
    // Outside a move, tapping opens the table; during a move, only legal targets accept it.
    val onTap = remember(move, vm, t, legal) {
        {
            when {
                move == null -> vm.openTable(t)
                // legal is nullable, so a null or false result leaves the tap doing nothing.
                legal == true -> vm.moveTableTo(t)
                else -> Unit
            }
        }
    }
    TableTile(t, currency, legal, moveSource, tableActionsEnabled, onOpenBill, onShowParty, onTap)
}
