/*
 * A callable object that, when invoked, writes its captured order item into the shared lineAction
 * state.
 */
package co.velrario.pos

import androidx.compose.runtime.MutableState
import co.velrario.pos.data.OrderDetailItemDto

private class CartItemAction(
    private val item: OrderDetailItemDto,
    private val lineAction: MutableState<OrderDetailItemDto?>,
) : () -> Unit {
    override fun invoke() {
        lineAction.value = item
    }
}
