/*
 * Keeps the sign-in form in remembered local state and sends the email and password to
 * PosViewModel.signIn. A flag opens ForgotPasswordDialog, seeded with the email typed so far.
 * LanguageButton, also used on the account tab, lists every Lang entry and calls setLanguage. The
 * reset dialog keeps its own sent, address, busy and error holders and passes them to the content
 * that draws its send button.
 */
package co.velrario.pos

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import co.velrario.pos.resources.Res
import co.velrario.pos.resources.velrario_logo
import org.jetbrains.compose.resources.painterResource

/** Sign-in with the shop's account; also the password reset and the language switch. */
@Composable
fun LoginScreen(state: PosState, model: PosViewModel) {
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    // showPassword is kept as a State object so that the icon button flips the same holder that is
    // handed to PasswordVisibilityIcon.
    val showPassword = remember { mutableStateOf(false) }
    var forgot by remember { mutableStateOf(false) }
    Box(Modifier.fillMaxSize().padding(24.dp)) {
        LanguageButton(model, Modifier.align(Alignment.TopEnd))
        Column(
            Modifier.align(Alignment.Center).widthIn(max = 420.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Image(painterResource(Res.drawable.velrario_logo), "Velrario", Modifier.size(120.dp))
            Text(tr("Đăng nhập bằng tài khoản quán"), style = MaterialTheme.typography.titleMedium)
            // Every edit is trimmed, so leading and trailing spaces never stay in the field.
            OutlinedTextField(
                email, { email = it.trim() }, Modifier.fillMaxWidth(),
                label = EmailText, singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
            )
            // The field is masked unless showPassword is on, and the password is not trimmed.
            OutlinedTextField(
                password, { password = it }, Modifier.fillMaxWidth(),
                label = PasswordTextLambda.lambda, singleLine = true,
                visualTransformation = if (showPassword.value) VisualTransformation.None else PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                trailingIcon = {
                    IconButton({ showPassword.value = !showPassword.value }) { PasswordVisibilityIcon(showPassword)() }
                },
            )
            // The button is disabled while state.busy is set. Nothing is checked here, so blank
            // fields still go to signIn.
            Button({ model.signIn(email, password) }, Modifier.fillMaxWidth(), enabled = !state.busy) { Text(tr("Đăng nhập")) }
            TextButton({ forgot = true }, content = ForgotPasswordText)
        }
    }
    // The dialog takes the email as it stands when opened.
    if (forgot) ForgotPasswordDialog(email, model) { forgot = false }
}

@Composable
internal fun LanguageButton(model: PosViewModel, modifier: Modifier) {
    // The open flag lives in this widget, so each caller's menu opens and closes on its own.
    var open by remember { mutableStateOf(false) }
    Box(modifier) {
        TextButton({ open = true }, content = LanguageButtonContent)
        DropdownMenu(open, { open = false }) {
            // Picking a language closes the menu before calling setLanguage.
            Lang.entries.forEach { lang ->
                DropdownMenuItem({ LanguageButtonLabel(lang)() }, { open = false; model.setLanguage(lang) })
            }
        }
    }
}

@Composable
private fun ForgotPasswordDialog(email: String, model: PosViewModel, onClose: () -> Unit) {
    val sent = remember { mutableStateOf(false) }
    // remember has no key, so later edits on the sign-in screen do not change this address.
    val address = remember { mutableStateOf(email) }
    val busy = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf("") }
    // The send button's content is built once with all four holders, which it shares with the
    // dialog body below.
    val send = remember { ForgotPasswordDialogContent(onClose, model, sent, address, busy, error) }
    AlertDialog(
        onDismissRequest = onClose,
        title = { Text(tr("Quên mật khẩu")) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Once sent is true, the confirmation replaces the field and the error, and the
                // close button is hidden.
                if (sent.value) {
                    Text(tr("Nếu email này có tài khoản, link đặt lại mật khẩu đã được gửi. Mở email và làm theo hướng dẫn."))
                } else {
                    Text(tr("Nhập email đăng nhập. Velrario gửi link để đặt mật khẩu mới."))
                    // Edits are trimmed and clear any earlier error; an empty error string means
                    // there is no error.
                    OutlinedTextField(address.value, { address.value = it.trim(); error.value = "" }, label = EmailText, singleLine = true)
                    if (error.value.isNotEmpty()) Text(error.value, color = MaterialTheme.colorScheme.error)
                }
            }
        },
        confirmButton = { send() },
        dismissButton = { if (!sent.value) TextButton(onClose) { Text(tr("Đóng")) } },
    )
}
