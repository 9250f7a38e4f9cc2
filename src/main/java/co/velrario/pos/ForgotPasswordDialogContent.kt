/*
 * Renders the dialog's action button. It sends a reset request for the typed address and, after a
 * null-error reply, turns into a close button. Its flags are MutableState objects owned by the
 * caller, so writes here recompose whatever reads them.
 */
package co.velrario.pos

import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

// ─── Quên mật khẩu ──────────────────────────────────────────────────────────

/** Nút gửi yêu cầu. Đã gửi → đổi sang Đóng. */
internal class ForgotPasswordDialogContent(
    private val onClose: () -> Unit,
    private val vm: PosViewModel,
    private val sent: MutableState<Boolean>,
    private val address: MutableState<String>,
    private val busy: MutableState<Boolean>,
    private val error: MutableState<String>,
) : SlotFun() {
    @Composable
    override fun invoke() {
        if (sent.value) {
            Button(onClick = onClose) { Text("Đóng") }
        } else {
            Button(
                onClick = {
                    busy.value = true
                    vm.requestPasswordReset(address.value) { errMsg ->
                        busy.value = false
                        // Null means success. Otherwise busy is already cleared, so the button
                        // re-enables for a retry with the message shown.
                        if (errMsg == null) sent.value = true
                        else error.value = errMsg
                    }
                },
                enabled = address.value.contains('@') && !busy.value,
            ) { Text("Gửi yêu cầu") }
        }
    }
}
