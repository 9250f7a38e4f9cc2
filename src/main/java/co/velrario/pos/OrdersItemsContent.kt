/*
 * Renders one order row per lazy-list index, using the currency from state.
 */
package co.velrario.pos

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import co.velrario.pos.data.OrderListItemDto

@Composable
fun LazyItemScope.OrdersItemsContent(
    items: List<Any?>,
    index: Int,
    state: PosState,
    vm: PosViewModel,
) {
    // The cast fails for any item that is not an OrderListItemDto.
    val o = (items[index] as OrderListItemDto)
    val onClick: () -> Unit = remember(vm, o) { OrderRowClickAction(vm, o) }
    OrderRow(o, state.currency, onClick)
}
