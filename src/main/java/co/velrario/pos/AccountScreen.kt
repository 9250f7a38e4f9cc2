/*
 * Builds the account tab from the signed-in user in state.me: the name with a language picker, the
 * role and branch, then the PIN and password forms side by side. Each form keeps its own
 * remembered field text and message, and calls one PosViewModel method on save. The callback's
 * error is null on success, which also clears that form's fields.
 */
package co.velrario.pos

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp

/** The backend's least length for a new password. */
private const val MIN_PASSWORD = 8

/** Who is signed in (from `me`), their staff PIN, their password and the app's language. */
@Composable
fun AccountScreen(state: PosState, model: PosViewModel) {
    // Nothing is drawn while no user is signed in, because the early return leaves the composable
    // empty.
    val me = state.me ?: return
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The heading falls back from name to email to an empty string, so a user with neither
            // still gets a row with the language button.
            Text(me.name ?: me.email.orEmpty(), Modifier.weight(1f), style = MaterialTheme.typography.titleLarge)
            LanguageButton(model, Modifier)
        }
        Text(tr("Vai trò: {0}", me.profileName ?: me.role.orEmpty()))
        Text(tr("Chi nhánh: {0}", me.branchId.orEmpty()))
        HorizontalDivider()
        Row(horizontalArrangement = Arrangement.spacedBy(24.dp)) {
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(10.dp)) { PinSection(me.hasPin, model) }
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(10.dp)) { PasswordSection(model) }
        }
    }
}

/** Set the staff PIN, or change it with the current one; a new PIN is exactly six digits. */
@Composable
private fun PinSection(hasPin: Boolean, model: PosViewModel) {
    var current by remember { mutableStateOf("") }
    var pin by remember { mutableStateOf("") }
    var msg by remember { mutableStateOf<String?>(null) }
    // hasPin picks the title and also decides whether the current-PIN field is shown, since there
    // is nothing to verify without a PIN.
    Text(tr(if (hasPin) "Đổi PIN của tôi" else "Đặt PIN của tôi"), style = MaterialTheme.typography.titleMedium)
    Text(tr("Dùng để chấm công và duyệt giảm giá trên POS."), style = MaterialTheme.typography.bodySmall)
    if (hasPin) {
        PinField(current, tr("PIN hiện tại")) { current = it }
        Text(tr("Quên PIN? Nhờ quản lý đặt PIN mới trong Admin → Nhân sự."), style = MaterialTheme.typography.bodySmall)
    }
    PinField(pin, tr("PIN mới (6 số)")) { pin = it }
    msg?.let { Text(it) }
    // setPin receives null for the current PIN when none is set yet. The button stays disabled
    // until PinRules accepts the new PIN and, when a PIN exists, the current one. On success both
    // fields are emptied; after an error they keep their text so the user can correct and retry.
    Button(
        onClick = {
            model.setPin(pin, current.takeIf { hasPin }) { e ->
                msg = e ?: tr("Đã lưu PIN")
                if (e == null) { current = ""; pin = "" }
            }
        },
        enabled = PinRules.isValidNew(pin) && (!hasPin || PinRules.canVerify(current)),
    ) { IText("Lưu PIN") }
}

/**
 * Every edit passes through PinRules.digits before it reaches onChange, so the state only ever
 * holds what that function returns.
 */
@Composable
private fun PinField(value: String, label: String, onChange: (String) -> Unit) = OutlinedTextField(
    value, { onChange(PinRules.digits(it)) }, Modifier.fillMaxWidth(), label = { Text(label) }, singleLine = true,
    visualTransformation = PasswordVisualTransformation(),
    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
)

/** Change the password: the current one, and the new one twice. */
@Composable
private fun PasswordSection(model: PosViewModel) {
    var current by remember { mutableStateOf("") }
    var new by remember { mutableStateOf("") }
    var repeat by remember { mutableStateOf("") }
    var msg by remember { mutableStateOf<String?>(null) }
    // busy is a State object rather than a delegate, so the one remembered
    // PasswordChangeButtonContent gets the same holder that the click handler flips.
    val busy = remember { mutableStateOf(false) }
    val content = remember { PasswordChangeButtonContent(busy) }
    Text(tr("Đổi mật khẩu"), style = MaterialTheme.typography.titleMedium)
    PasswordField(current, tr("Mật khẩu hiện tại")) { current = it }
    PasswordField(new, tr("Mật khẩu mới")) { new = it }
    PasswordField(repeat, tr("Nhập lại mật khẩu mới")) { repeat = it }
    msg?.let { Text(it) }
    Button(
        onClick = {
            msg = when {
                // The checks run in this order before any network call. A 7-character new password
                // fails the length rule first, even if the repeat differs. An 8-character one that
                // matches its repeat passes both checks and goes on to changePassword.
                new.length < MIN_PASSWORD -> tr("Mật khẩu mới cần ít nhất {0} ký tự", MIN_PASSWORD)
                new != repeat -> tr("Hai mật khẩu mới không giống nhau")
                else -> null
            }
            if (msg == null) {
                // busy disables the button while the request is out, so a second tap cannot send
                // it again; the callback turns busy off before it shows the result.
                busy.value = true
                model.changePassword(current, new) { e ->
                    busy.value = false
                    msg = e ?: tr("Đã đổi mật khẩu")
                    if (e == null) { current = ""; new = ""; repeat = "" }
                }
            }
        },
        enabled = current.isNotEmpty() && !busy.value,
    ) { content(this) }
}

/**
 * Unlike PinField, this field sets no filtering and no keyboard type, so any text reaches onChange
 * unchanged.
 */
@Composable
private fun PasswordField(value: String, label: String, onChange: (String) -> Unit) = OutlinedTextField(
    value, onChange, Modifier.fillMaxWidth(), label = { Text(label) }, singleLine = true,
    visualTransformation = PasswordVisualTransformation(),
)
