/*
 * Renders one filter chip per payment method and marks the chip whose method equals the shared
 * selected state. Clicking a chip writes its method back into that state, so the caller reads the
 * choice directly.
 */
package co.velrario.pos

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import co.velrario.pos.data.PayMethod

// Payment method chips; selection is only possible when there is more than one method.
class RefundMethodChips(
    private val methods: List<PayMethod>,
    private val selectedMethod: MutableState<PayMethod>,
) {
    @Composable
    operator fun invoke(
        scope: FlowRowScope,
    ) {
        // An empty list renders no chips and leaves the selection unchanged.
        for (method in methods) {
            FilterChip(
                selected = selectedMethod.value == method,
                onClick = { selectedMethod.value = method },
                label = { Text(method.label) },
                enabled = methods.size > 1,
            )
        }
    }
}
