/*
 * Renders the email-receipt dialog's action button from state that the caller owns. Until an
 * outcome flagged successful exists, it shows a send button, enabled when not busy and when the
 * recipient is blank or contains '@'. After success it shows a button that calls onClose.
 */
package co.velrario.pos

import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class EmailReceiptDialogContent(
    private val onClose: () -> Unit,
    private val vm: PosViewModel,
    private val orderId: String,
    private val outcome: MutableState<Pair<String, Boolean>?>,
    private val busy: MutableState<Boolean>,
    private val recipient: MutableState<String>
) : @Composable() () -> Unit {
    @Composable
    override operator fun invoke() {
        val result = outcome.value
        when {
            result?.second == true -> Button(onClick = onClose, content = { Text(tr("Xong")) })
            else -> Button(
                onClick = remember(vm, orderId) {
                    {
                        busy.value = true
                        // Reads recipient.value when clicked, so the current address is sent even
                        // though remember is keyed only on vm and orderId.
                        vm.emailReceipt(orderId, recipient.value) { to, err ->
                            busy.value = false
                            outcome.value =
                                when {
                                    // A non-null address means success. Otherwise err is stored
                                    // with false, or an empty string when err is null.
                                    to != null -> tr("Đã gửi hoá đơn tới {0}", to) to true
                                    else -> (err ?: "") to false
                                }
                        }
                    }
                },
                enabled = !busy.value &&
                    (recipient.value.isBlank() || recipient.value.contains('@')),
                content = { Text(tr("Gửi")) }
            )
        }
    }
}
