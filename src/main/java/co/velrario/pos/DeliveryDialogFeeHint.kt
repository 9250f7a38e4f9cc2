/*
 * Shows the hint under the delivery fee field. A non-blank fee typed into the form gets its own
 * label; otherwise it shows the automatic fee, formatted in the view model's currency, or a
 * generic line when auto is null.
 */
package co.velrario.pos

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class DeliveryDialogFeeHint(
    private val auto: String?,
    private val vm: PosViewModel,
    private val fDelegate: MutableState<DeliveryForm>
) : @Composable() () -> Unit {
    @Composable
    override operator fun invoke() {
        Text(
            when {
                // Checked first, so any typed fee wins over an automatic one; a fee of only
                // whitespace counts as blank.
                fDelegate.value.fee.isNotBlank() -> tr("Phí nhập tay")
                auto != null ->
                    tr("Tự tính theo địa chỉ: {0} — gõ số khác để thay", formatMoney(auto, vm.state.value.currency))
                else -> tr("Tự tính theo địa chỉ — gõ số khác để thay")
            }
        )
    }
}
