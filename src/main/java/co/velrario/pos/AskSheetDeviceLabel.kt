/*
 * Composable label lambda that shows one cash machine's device name, used as a filter chip label.
 */
package co.velrario.pos

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import co.velrario.pos.data.CashMachineOptionDto

internal class AskSheetDeviceLabel(
    private val machine: CashMachineOptionDto,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(machine.deviceName)
    }
}
