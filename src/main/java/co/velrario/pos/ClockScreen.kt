/*
 * Lists the branch team from state.team. Once a member is chosen into the remembered who holder, a
 * dialog opens where that member types a PIN and picks a punch. The allowed punches follow from
 * the member's current punch record. Each punch is sent through PosViewModel.punch with the enum
 * constant's name as the action code.
 */
package co.velrario.pos

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import co.velrario.pos.data.TeamMemberDto

/** The punch action codes the backend takes (`TeamPunchInput.action`), with their button texts. */
enum class PunchAction(val label: String) {
    /**
     * PunchPad sends the constant names, not the labels, so renaming a constant changes the code
     * sent to the backend.
     */
    CHECK_IN("Vào ca"),
    BREAK_START("Nghỉ giữa ca"),
    BREAK_END("Hết nghỉ"),
    CHECK_OUT("Ra ca"),
}

/** The time clock: the branch's team; tapping a member with a PIN opens the PIN pad for a punch. */
@Composable
fun ClockScreen(state: PosState, model: PosViewModel) {
    // null means no dialog is open; setting a member shows PunchPad, and its onClose sets the
    // holder back to null.
    val who = remember { mutableStateOf<TeamMemberDto?>(null) }
    // The empty note is drawn above the list, and the list is still composed even when it is
    // empty.
    if (state.team.isEmpty()) {
        Text(tr("Chưa có nhân viên nào."), Modifier.padding(24.dp))
    }
    LazyColumn(Modifier.fillMaxSize().padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // The ClockItem* classes are the decompiled form of this call's key and content type.
        items(state.team, key = { it.id }) { ClockMemberItem(it, who) }
    }
    who.value?.let { m -> PunchPad(m, model) { who.value = null } }
}

/** The PIN pad for one member: the punches that fit the member's state, each sent with the PIN typed. */
@Composable
private fun PunchPad(m: TeamMemberDto, model: PosViewModel, onClose: () -> Unit) {
    var pin by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }
    val p = m.punch
    // No punch record means off shift, so only check-in is offered. A record with breakStartedAt
    // set means on break. Any other record means on shift and not on break.
    val actions = when {
        p == null -> listOf(PunchAction.CHECK_IN)
        p.breakStartedAt != null -> listOf(PunchAction.BREAK_END, PunchAction.CHECK_OUT)
        else -> listOf(PunchAction.BREAK_START, PunchAction.CHECK_OUT)
    }
    // The dialog has no confirm button; each allowed punch is its own button below the PIN field.
    AlertDialog(
        onDismissRequest = onClose,
        title = { Text(m.name ?: m.email) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(tr("PIN của bạn"))
                OutlinedTextField(
                    value = pin,
                    onValueChange = { pin = PinRules.digits(it); error = null },
                    label = PinLabel,
                    singleLine = true,
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                )
                error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                actions.forEach { a ->
                    OutlinedButton(
                        onClick = { model.punch(m, pin, a.name) { msg -> if (msg == null) onClose() else { error = msg; pin = "" } } },
                        enabled = PinRules.canVerify(pin),
                        content = punchLabel(a.label),
                    )
                }
            }
        },
        confirmButton = {},
        dismissButton = { TextButton(onClick = onClose) { Text(tr("Huỷ")) } },
    )
}
