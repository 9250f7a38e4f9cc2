/*
 * Holds the cancel action for the order detail view: one remembered click handler calls the view
 * model, then resets the shared askingState that the caller owns.
 */
package co.velrario.pos

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Button
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import co.velrario.pos.data.OrderDetailDto

// Cancels the order with the entered reason; only enabled for a non-blank reason while idle.
@Composable
internal fun OrderDetailCancelButton(
    state: PosState,
    vm: PosViewModel,
    dto: OrderDetailDto,
    reasonState: MutableState<String>,
    askingState: MutableState<String?>,
    content: @Composable RowScope.() -> Unit,
) {
    val onClick: () -> Unit = remember(vm, dto, reasonState, askingState) {
        {
            // reasonState.value is read when clicked, not when remembered, so the handler sends
            // the latest typed reason.
            vm.cancelOrder(dto.id, reasonState.value)
            askingState.value = null
        }
    }
    Button(
        onClick = onClick,
        enabled = reasonState.value.isNotBlank() && !state.busy,
        content = content,
    )
}
