/*
 * Reason chips read and write a shared string state, so the caller gets the chosen reason value
 * rather than its label.
 */
package co.velrario.pos

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

// One chip per entry of REFUND_REASONS; clicking a chip selects that reason.
class RefundReasonChips(
    private val reason: MutableState<String>,
) {
    @Composable
    operator fun invoke(
        scope: FlowRowScope,
    ) {
        // Each REFUND_REASONS entry splits into a stored value and a label, which is passed
        // through tr for display.
        for ((value, label) in REFUND_REASONS) {
            FilterChip(
                selected = reason.value == value,
                onClick = { reason.value = value },
                label = { Text(tr(label)) },
            )
        }
    }
}
