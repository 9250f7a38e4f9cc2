/*
 * Draws one filter chip per entry in WITHDRAWAL_REASONS, reading and writing the reason in the
 * shared form state.
 */
package co.velrario.pos

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.material3.FilterChip
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Composable

import co.velrario.pos.data.WITHDRAWAL_REASONS

internal class AskSheetReasonChips(
    private val form: MutableState<WithdrawForm>,
) : @Composable FlowRowScope.() -> Unit {
    @Composable
    override fun FlowRowScope.invoke() {
        WITHDRAWAL_REASONS.forEach { reason ->
            FilterChip(
                selected = form.value.reason == reason,
                onClick = { form.value = form.value.copy(reason = reason) },
                label = AskSheetReasonLabel(reason),
            )
        }
    }
}
