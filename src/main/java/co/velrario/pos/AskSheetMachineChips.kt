/*
 * Draws one filter chip per machine in the withdraw state. Tapping a chip writes that machine's
 * deviceId into the shared form state, which marks that chip as selected.
 */
package co.velrario.pos

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.material3.FilterChip
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Composable

internal class AskSheetMachineChips(
    private val state: WithdrawState,
    private val form: MutableState<WithdrawForm>,
) : @Composable FlowRowScope.() -> Unit {
    @Composable
    override fun FlowRowScope.invoke() {
        state.machines.forEach { machine ->
            val selected = form.value.deviceId == machine.deviceId
            FilterChip(
                selected = selected,
                onClick = { form.value = form.value.copy(deviceId = machine.deviceId) },
                label = AskSheetDeviceLabel(machine),
            )
        }
    }
}
