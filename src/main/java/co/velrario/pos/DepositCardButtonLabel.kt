/*
 * Row-scoped button label whose text depends on how many machines the state lists.
 */
package co.velrario.pos

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import co.velrario.pos.data.CashMachineOptionDto

internal class DepositCardButtonLabel(
    private val state: WithdrawState,
    private val machine: CashMachineOptionDto,
) : @Composable RowScope.() -> Unit {
    @Composable
    override fun RowScope.invoke() {
        Text(
            if (state.machines.size > 1) tr("Nạp tiền thối — {0}", machine.deviceName) else tr("Bắt đầu nạp tiền thối"),
        )
    }
}
