/*
 * Builds the Compose cash withdrawal screen from a WithdrawModel. The screen collects the model's
 * state, reloads it on a timer, and polls a running change-deposit session once a second.
 * Permission flags on the model decide which parts appear: the deposit card, the ask button, the
 * pending list and the caller's own requests. Two sheets are opened through local state. The ask
 * sheet builds a WithdrawForm and calls submit; the decide sheet takes a PIN and calls approve, in
 * code or pay-now mode, or calls reject. Helpers at the top turn server messages, machine codes
 * and statuses into translated text and colors.
 */
package co.velrario.pos

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import co.velrario.pos.data.ApiException
import co.velrario.pos.data.CashDepositDto
import co.velrario.pos.data.CashMachineOptionDto
import co.velrario.pos.data.CashWithdrawalItemDto
import co.velrario.pos.data.WITHDRAWAL_REASONS
import kotlinx.coroutines.delay

// Cash withdrawal screen: refill the machine's change, ask for a withdrawal,
// and approve (with the caller's PIN) or reject pending requests.

const val PERM_ASK = "cash.withdraw.ask"
const val PERM_REQUEST = "cash.withdraw.request"
const val PERM_APPROVE = "cash.withdraw.approve"
const val PERM_SHIFT = "cash.shift"

/**
 * The four permission keys above in one list, in declaration order.
 */
val WITHDRAW_PERMS = listOf(PERM_ASK, PERM_REQUEST, PERM_APPROVE, PERM_SHIFT)

/**
 * Checks run in order: exact server messages first, then substring matches, then HTTP 403, then
 * the raw message, and finally the bare status. An ApiException with message "Wrong PIN" and
 * status 403 therefore shows the PIN text, not the permission text. An ApiException with an empty
 * message and status 500 falls through to the generic "error 500" text.
 */
fun withdrawError(e: Exception): String {
    // Any other exception shows its own message, or the network-lost text when its message is
    // null.
    if (e !is ApiException) return e.message ?: tr("Mất mạng — thử lại")
    val msg = e.message ?: ""
    return when {
        // For an offline machine, the text points the approver to approval by code instead of
        // paying out directly.
        msg == "MACHINE_OFFLINE" -> tr("Máy thu tiền chưa kết nối trực tiếp (cần TekoCoin 1.3.9 và máy đang bật) — với yêu cầu rút, hãy duyệt bằng mã")
        msg == "MACHINE_BUSY" -> tr("Máy thu tiền đang bận (khách đang trả tiền hoặc đang nạp / rút) — thử lại sau ít giây")
        msg == "Wrong PIN" -> tr("PIN không đúng")
        // The match ignores case, so any message containing "no PIN" in any casing maps to the
        // set-a-PIN hint.
        msg.contains("no PIN", ignoreCase = true) -> tr("Bạn chưa có PIN — đặt PIN ở mục Tài khoản")
        msg.contains("at most") -> tr("Máy không đủ tiền để trả số này lúc này")
        msg.contains("capped at") -> tr("Số tiền vượt mức tối đa cho một lần rút")
        msg.startsWith("Withdrawal is already") -> tr("Yêu cầu này đã được xử lý — tải lại")
        e.status == 403 -> tr("Bạn không có quyền làm việc này")
        // A message that matches none of the patterns is shown untranslated, as the server sent
        // it.
        msg.isNotEmpty() -> msg
        else -> tr("Lỗi {0}", e.status)
    }
}

// Machine error code of a deposit session → display text.
fun depositErrorLabel(code: String?): String = when (code) {
    "BUSY_PAYMENT" -> tr("Khách đang trả tiền ở máy — thử lại sau ít giây")
    "BUSY_WITHDRAWAL" -> tr("Máy đang trả tiền rút — thử lại sau")
    "BUSY_DEPOSIT" -> tr("Máy đang nạp tiền thối rồi")
    "NO_REPORT" -> tr("Máy ngừng báo cáo — kiểm tra máy và nhật ký")
    "DEVICES_NOT_READY" -> tr("Đầu nhận tiền chưa sẵn sàng — kiểm tra máy")
    "MACHINE_NOT_REACHED" -> tr("Máy không nhận được lệnh trong 1 phút")
    "", null -> tr("Lỗi máy")
    else -> tr("Lỗi máy: {0}", code)
}

// Status line for a deposit session.
fun depositStatusLabel(d: CashDepositDto): String = when {
    // The command has not reached the machine yet.
    d.status == "PENDING" -> tr("Đang gửi lệnh tới máy…")
    // We asked to end it; the machine is still counting.
    d.status == "ACTIVE" && d.stopping -> tr("Đang kết thúc — chờ máy đếm xong…")
    // Must come after the stopping check above; otherwise a stopping session would show the plain
    // "deposit running" line.
    d.status == "ACTIVE" -> tr("Đang nạp tiền thối — bỏ tiền vào máy")
    // IDLE is tested before the plain DONE case, so an idle auto-stop gets its own five-minute
    // explanation.
    d.status == "DONE" && d.endReason == "IDLE" ->
        tr("Đã xong (tự dừng sau 5 phút không bỏ tiền)")
    d.status == "DONE" -> tr("Đã nạp xong")
    // A refused session wraps the machine code's label. A null or empty error gives "refused:
    // machine error".
    d.status == "REFUSED" -> tr("Máy từ chối: {0}", depositErrorLabel(d.error))
    // With no error code, an expired session is reported as if the machine never got the command
    // within a minute.
    d.status == "EXPIRED" -> depositErrorLabel(d.error ?: "MACHINE_NOT_REACHED")
    else -> depositErrorLabel(d.error)
}

/**
 * Unknown reason codes, OTHER included, fall back to the "other" label.
 */
fun reasonLabel(reason: String): String = when (reason) {
    "PAYROLL" -> tr("Trả lương")
    "SUPPLIER" -> tr("Trả nhà cung cấp")
    "BANK_DEPOSIT" -> tr("Nộp ngân hàng")
    else -> tr("Khác")
}

/**
 * COMPLETED shows the dispensed sum, or the requested amount when dispensed is null. PARTIAL shows
 * 0 when dispensed is null. Unknown statuses are shown as the raw status string.
 */
fun withdrawStatusLabel(w: CashWithdrawalItemDto): String = when (w.status) {
    "PENDING" -> tr("Chờ chủ quán duyệt")
    "APPROVED" -> tr("Đã duyệt — nhập mã ở máy thu tiền")
    "DISPENSING" -> tr("Máy đang trả tiền")
    "COMPLETED" -> tr("Đã trả {0}", czk(w.dispensed ?: w.amount))
    "PARTIAL" -> tr("Máy chỉ trả {0}", czk(w.dispensed ?: 0))
    "REJECTED" -> tr("Bị từ chối")
    "CANCELED" -> tr("Đã huỷ")
    "FAILED" -> tr("Máy không trả tiền")
    else -> w.status
}

/**
 * Whole koruna amounts go to formatMoney as their decimal string with currency CZK.
 */
private fun czk(n: Int) = formatMoney("$n", "CZK")
/**
 * Whole doubles drop the fraction, so 150.0 is passed as "150". A value such as 12.5 stays "12.5".
 */
private fun czk(n: Double) = formatMoney(if (n % 1.0 == 0.0) "${n.toLong()}" else "$n", "CZK")

/**
 * PARTIAL gets the same destructive color as REJECTED and FAILED. Statuses not listed here, such
 * as CANCELED, fall back to the secondary text color.
 */
private fun statusColor(status: String): Color = when (status) {
    "COMPLETED", "APPROVED" -> Fire.Success
    "PENDING", "DISPENSING" -> Fire.Warning
    "REJECTED", "FAILED", "PARTIAL" -> Fire.Destructive
    else -> Fire.TextSecondary
}

@Composable
fun WithdrawScreen(model: WithdrawModel) {
    // Recomposes on every new WithdrawState the model emits.
    val s by model.state.collectAsState()

    // Keyed on the model, so the loop starts once per model instance and restarts only if a
    // different model is passed. It loads immediately, then reloads forever until the composable
    // leaves.
    LaunchedEffect(model) {
        model.load()
        while (true) {
            // nudged() is asked again on each pass. When it is true the next reload waits 60 s,
            // otherwise 5 s.
            delay(if (model.nudged()) 60_000L else 5_000L)
            model.load()
        }
    }

    // While a deposit is running, poll its counters every second. The effect
    // keys on the session id and its running flag.
    val dep = s.deposit
    // The effect restarts whenever a new session id appears or the running flag changes. The loop
    // reads model.state.value rather than the captured dep, so it sees the latest state and exits
    // as soon as running turns false or the session is cleared.
    LaunchedEffect(dep?.id, dep?.running) {
        while (model.state.value.deposit?.running == true) {
            delay(1_000L)
            model.pollDeposit()
        }
    }

    // Screen-local flags. askOpen shows the ask sheet. decide holds the request being decided, and
    // null means that sheet is closed.
    var askOpen by remember { mutableStateOf(false) }
    var decide by remember { mutableStateOf<CashWithdrawalItemDto?>(null) }

    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopCenter) {
        LazyColumn(
            Modifier.widthIn(max = 640.dp).fillMaxWidth().padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Each section is added only when the model's matching permission flag is true. With
            // no flags set, the list can show only the error banner.
            if (model.canDeposit) item { DepositCard(model, s) }
            if (model.canAsk) item { AskButton { askOpen = true } }
            // A load error from the state appears as a banner above the lists.
            s.error?.let { item { ErrorBanner(it) } }

            if (model.canApprove) {
                item { SectionTitle(tr("Chờ duyệt ({0})", s.pending.size)) }
                // The empty-list text waits for loaded, so it does not flash before the first load
                // finishes. The same holds for the "mine" list below.
                if (s.pending.isEmpty() && s.loaded) {
                    item { Muted(tr("Không có yêu cầu nào đang chờ.")) }
                }
                // Keys carry a "p-" or "m-" prefix because one request can sit in both lists.
                // LazyColumn needs each key to be unique.
                items(s.pending, key = { "p-${it.id}" }) {
                    PendingRow(it) { decide = it }
                }
            }
            if (model.canAsk) {
                item { SectionTitle(tr("Yêu cầu của tôi")) }
                if (s.mine.isEmpty() && s.loaded) {
                    item { Muted(tr("Chưa có yêu cầu nào trong 7 ngày qua.")) }
                }
                items(s.mine, key = { "m-${it.id}" }) { MineRow(it) }
            }
        }
    }

    // Both sheets are drawn outside the list, and only one decide sheet exists at a time because
    // decide holds a single request.
    if (askOpen) {
        AskSheet(model, s, onClose = { askOpen = false })
    }
    decide?.let { w -> DecideSheet(model, w, onClose = { decide = null }) }
}

/**
 * Has two modes. With no session it lists machines to start a deposit on. With a session it shows
 * its status, running total, per-denomination counts, and either a stop button or a dismiss
 * button.
 */
@Composable
private fun DepositCard(model: WithdrawModel, s: WithdrawState) {
    val dep = s.deposit
    // The border turns to the warning color while a session is running.
    RowCard(if (dep?.running == true) Fire.Warning else MaterialTheme.colorScheme.outlineVariant) {
        Text(tr("Nạp tiền thối"), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
        if (dep == null) {
            Muted(tr(
                "Tiền bỏ vào là tiền thối của máy, không tính doanh thu. " +
                    "Máy tạm ngưng nhận khách trong lúc nạp."
            ))
            // The "no machines" note waits for loaded, so it does not show before the first fetch.
            if (s.machines.isEmpty() && s.loaded) Muted(tr("Chưa có máy thu tiền nào."))
            s.machines.forEach { m ->
                if (m.live) {
                    Button(
                        onClick = { model.startDeposit(m.deviceId) },
                        Modifier.fillMaxWidth(),
                    ) { DepositMachineLabel(s, m) }
                } else {
                    // A machine that is not connected directly cannot take a
                    // deposit; say why instead of offering one.
                    Text(
                        tr("{0}: Máy chưa kết nối trực tiếp — cần TekoCoin 1.3.9 và máy đang bật",
                            m.deviceName),
                        color = Fire.TextSecondary,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        } else {
            // Running sessions are warning-colored and DONE is success. Every other status,
            // including REFUSED and EXPIRED, is destructive.
            Text(
                depositStatusLabel(dep),
                color = when {
                    dep.running -> Fire.Warning
                    dep.status == "DONE" -> Fire.Success
                    else -> Fire.Destructive
                }
            )
            Text(
                czk(dep.amount),
                fontSize = 36.sp,
                fontWeight = FontWeight.Bold,
            )
            // One line per denomination, for example 100 with count 3 reads "100 Kč × 3" in
            // formatMoney's style.
            dep.levels.forEach { l ->
                Text(
                    "${czk(l.denomination)} × ${l.count}",
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            if (dep.running) {
                // Disabled once the session is stopping or whenever its status is anything other
                // than ACTIVE.
                Button(
                    onClick = { model.stopDeposit() },
                    Modifier.fillMaxWidth(),
                    enabled = !dep.stopping && dep.status == "ACTIVE",
                ) { StopDepositLabel() }
                Muted(tr("Tự dừng sau 5 phút không bỏ tiền."))
            } else {
                // After the session ends, this button calls clearDeposit, which brings back the
                // machine list.
                OutlinedButton(
                    onClick = { model.clearDeposit() },
                    Modifier.fillMaxWidth(),
                ) { ButtonXong() }
            }
        }
        // The deposit error is shown in both modes, under the card's other content.
        s.depositError?.let { Text(it, color = MaterialTheme.colorScheme.error) }
    }
}

@Composable
internal fun SectionTitle(s: String) {
    Text(s, Modifier.padding(top = 8.dp), fontWeight = FontWeight.SemiBold,
        style = MaterialTheme.typography.titleMedium)
}

@Composable
internal fun Muted(s: String) {
    Text(s, color = MaterialTheme.colorScheme.onSurfaceVariant)
}

/**
 * Shared card shell. Callers pass the border color to signal state, such as warning for pending
 * requests or success for a request that has a code.
 */
@Composable
private fun RowCard(border: Color, content: @Composable () -> Unit) {
    Surface(
        Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        border = BorderStroke(1.dp, border),
    ) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            content()
        }
    }
}

/**
 * Shows one of the caller's own requests. The border is green whenever a code is present, but the
 * code itself is printed only while the status is APPROVED.
 */
@Composable
internal fun MineRow(w: CashWithdrawalItemDto) {
    RowCard(if (w.code != null) Fire.Success else MaterialTheme.colorScheme.outlineVariant) {
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            Text(czk(w.amount), fontWeight = FontWeight.SemiBold)
            // pragueDateTime turns the request's createdAt into the shown timestamp.
            Text(pragueDateTime(w.createdAt),
                color = Fire.TextSecondary, style = MaterialTheme.typography.bodySmall)
        }
        // A missing device name leaves the text after the separator empty.
        Text("${reasonLabel(w.reason)} · ${w.deviceName ?: ""}",
            style = MaterialTheme.typography.bodySmall)
        Text(withdrawStatusLabel(w), color = statusColor(w.status),
            style = MaterialTheme.typography.bodyMedium)
        // The dispense code is shown while the request is approved.
        if (w.code != null && w.status == "APPROVED") {
            Text(tr("Mã rút tiền"), color = Fire.TextSecondary,
                style = MaterialTheme.typography.bodySmall)
            // Digits are grouped in threes for reading aloud, so "123456" shows as "123 456".
            Text(
                w.code.chunked(3).joinToString(" "),
                fontSize = 40.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = FontFamily.Monospace,
                color = Fire.Ink,
            )
            Text(tr("Nhập mã này ở máy thu tiền để nhận tiền."),
                style = MaterialTheme.typography.bodySmall)
        }
        // The owner's note is shown only on rejected requests, and only when it is not blank.
        if (w.status == "REJECTED" && !w.decisionNote.isNullOrBlank()) {
            Text(w.decisionNote, color = Fire.TextSecondary,
                style = MaterialTheme.typography.bodySmall)
        }
    }
}

/**
 * Shows one request waiting for approval. The button calls onOpen, and the screen then opens the
 * decide sheet for it.
 */
@Composable
internal fun PendingRow(w: CashWithdrawalItemDto, onOpen: () -> Unit) {
    RowCard(Fire.Warning) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) lets the text column take the remaining width, so the approve button
            // keeps its size.
            Column(Modifier.weight(1f)) {
                Text(czk(w.amount), fontWeight = FontWeight.SemiBold)
                Text("${w.requestedBy?.name ?: ""} · ${reasonLabel(w.reason)} · ${w.deviceName ?: ""}",
                    style = MaterialTheme.typography.bodySmall)
                if (!w.note.isNullOrBlank()) {
                    Text(w.note, color = Fire.TextSecondary,
                        style = MaterialTheme.typography.bodySmall)
                }
            }
            Button(onClick = onOpen) { ButtonDuyet() }
        }
    }
}

/**
 * The form is remembered only while the sheet is open and starts on the model's default machine.
 * The busy flag disables send until submit calls back, which blocks double submits.
 */
@Composable
private fun AskSheet(model: WithdrawModel, s: WithdrawState, onClose: () -> Unit) {
    var form by remember { mutableStateOf(WithdrawForm(deviceId = model.defaultMachine())) }
    var err by remember { mutableStateOf<String?>(null) }
    var busy by remember { mutableStateOf(false) }

    FormSheet(
        onDismiss = onClose,
        title = { AskSheetTitle() },
        content = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // With no machines, the sheet still opens and shows only this note above the form.
                if (s.machines.isEmpty()) Muted(tr("Chưa có máy thu tiền nào."))
                // The machine picker shows only when there is more than one.
                if (s.machines.size > 1) {
                    Text(tr("Máy thu tiền"), style = MaterialTheme.typography.labelLarge)
                    FlowRow(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // Chip enablement uses the machine's online flag, while the deposit card
                        // uses live. The two checks can differ for the same machine.
                        s.machines.forEach { m ->
                            FilterChip(
                                selected = form.deviceId == m.deviceId,
                                // An unreachable machine is listed but cannot be picked.
                                enabled = m.online,
                                onClick = { form = form.copy(deviceId = m.deviceId) },
                                label = { Text(m.deviceName) },
                            )
                        }
                    }
                } else {
                    // singleOrNull yields the machine only when there is exactly one, so zero
                    // machines print nothing here.
                    s.machines.singleOrNull()?.let {
                        Text(tr("Máy: {0}", it.deviceName))
                    }
                }
                // Input keeps digits only and at most six of them: "1 2a34" becomes "1234" and the
                // largest amount is 999999. Editing also clears the last error.
                OutlinedTextField(
                    value = form.amount,
                    onValueChange = {
                        form = form.copy(amount = it.filter(Char::isDigit).take(6))
                        err = null
                    },
                    Modifier.fillMaxWidth(),
                    label = { Text(tr("Số tiền (Kč)")) },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    singleLine = true,
                )
                Text(tr("Lý do"), style = MaterialTheme.typography.labelLarge)
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // One chip per reason code in WITHDRAWAL_REASONS; the selected one is stored
                    // in form.reason.
                    WITHDRAWAL_REASONS.forEach { r ->
                        FilterChip(
                            selected = form.reason == r,
                            onClick = { form = form.copy(reason = r) },
                            label = { Text(reasonLabel(r)) },
                        )
                    }
                }
                // The note is cut to 300 characters as it is typed.
                OutlinedTextField(
                    value = form.note,
                    onValueChange = { form = form.copy(note = it.take(300)) },
                    Modifier.fillMaxWidth(),
                    label = { NoteLabel(form) },
                )
                // This hint is shown whatever the form's state.
                Muted(tr("Chủ quán nhận thông báo và duyệt. Bạn sẽ thấy mã rút tiền ở đây."))
                // Holds the error string from the last failed submit until the amount is edited.
                err?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            }
        },
        confirm = {
            val canSend = form.valid && !busy
            Button(
                onClick = {
                    busy = true
                    model.submit(form) { e ->
                        busy = false
                        // busy is reset either way. Success closes the sheet, and failure keeps it
                        // open with the error text.
                        if (e == null) onClose() else err = e
                    }
                },
                enabled = canSend,
            ) { ButtonSendRequest() }
        },
        dismiss = {
            TextButton(onClick = onClose) { CancelLabel() }
        },
    )
}

/**
 * Has three views: a PIN form, the issued code after approval by code, or a "paying out" note
 * after direct payout. Once a code is set or paid is true, the PIN form and its buttons are gone
 * until the sheet is closed.
 */
@Composable
private fun DecideSheet(model: WithdrawModel, w: CashWithdrawalItemDto, onClose: () -> Unit) {
    var pin by remember { mutableStateOf("") }
    var pinError by remember { mutableStateOf<String?>(null) }
    var busy by remember { mutableStateOf(false) }
    // Non-null once approval by code succeeded; it switches the content to the code view.
    var code by remember { mutableStateOf<String?>(null) }
    // Set once the machine was told to pay out.
    var paid by remember { mutableStateOf(false) }
    // PinRules.canVerify gates both approve buttons. Reject does not need a PIN.
    val canConfirm = PinRules.canVerify(pin)

    FormSheet(
        onDismiss = onClose,
        title = {
            Text(tr("Rút {0} — {1}", czk(w.amount), w.requestedBy?.name ?: ""))
        },
        content = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Text("${reasonLabel(w.reason)} · ${w.deviceName ?: ""}")
                if (!w.note.isNullOrBlank()) Muted(w.note)
                // Copied to a local val because code is a delegated state var and cannot be
                // smart-cast.
                val recoveryCode = code
                if (recoveryCode != null) {
                    Text(tr("Mã rút tiền"), color = Fire.TextSecondary,
                        style = MaterialTheme.typography.bodySmall)
                    Text(
                        recoveryCode.chunked(3).joinToString(" "),
                        fontSize = 40.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = FontFamily.Monospace,
                    )
                    // Names the collecting staff member, or blank when collector is null, and
                    // tells the approver the code is valid for 30 minutes.
                    Muted(tr("{0} cũng thấy mã này trong app. Mã dùng được 30 phút.",
                        w.collector?.name ?: ""))
                } else if (paid) {
                    // Shown after approve in pay-now mode succeeded. No code is displayed in this
                    // case.
                    Text(tr("Đã gửi lệnh — máy đang trả tiền."),
                        color = Fire.Success)
                } else {
                    // Input goes through PinRules.digits and hides its characters. Any edit clears
                    // the previous error.
                    OutlinedTextField(
                        value = pin,
                        onValueChange = { pin = PinRules.digits(it); pinError = null },
                        Modifier.fillMaxWidth(),
                        label = { PinLabel() },
                        visualTransformation = PasswordVisualTransformation(),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                        singleLine = true,
                    )
                    pinError?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                    // Calls approve in code mode (false). A null code from the callback becomes an
                    // empty string, which still switches the sheet to the code view.
                    Button(
                        onClick = {
                            busy = true
                            model.approve(w.id, pin, false) { e, c ->
                                busy = false
                                if (e == null) code = c.orEmpty() else pinError = e
                            }
                        },
                        Modifier.fillMaxWidth(),
                        enabled = canConfirm && !busy,
                    ) { ButtonApproveCode() }
                    // Calls approve in pay-now mode (true). The code argument is ignored and
                    // success sets paid.
                    OutlinedButton(
                        onClick = {
                            busy = true
                            model.approve(w.id, pin, true) { e, _ ->
                                busy = false
                                if (e == null) paid = true else pinError = e
                            }
                        },
                        Modifier.fillMaxWidth(),
                        enabled = canConfirm && !busy,
                    ) { OutlinedButtonPayNow() }
                    // Rejects with no note. Success closes the sheet, and a failure is shown in
                    // the PIN error slot.
                    TextButton(
                        onClick = {
                            busy = true
                            model.reject(w.id, null) { e ->
                                busy = false
                                if (e == null) onClose() else pinError = e
                            }
                        },
                        Modifier.fillMaxWidth(),
                        enabled = !busy,
                    ) { RejectLabel() }
                }
            }
        },
        confirm = {},
        dismiss = {
            TextButton(onClick = onClose) { CancelLabel() }
        },
    )
}

// Labels and banners of the screen and its sheets.
@Composable
private fun AskButton(onClick: () -> Unit) = Button(onClick, Modifier.fillMaxWidth()) { ButtonWithdrawRequest() }

/**
 * Single-line error text in the theme's error color.
 */
@Composable
private fun ErrorBanner(s: String) = Text(s, color = MaterialTheme.colorScheme.error)

// The machine name is added only with more than one machine, so the buttons can be told apart.
@Composable
private fun DepositMachineLabel(s: WithdrawState, m: CashMachineOptionDto) =
    Text(if (s.machines.size > 1) tr("Nạp tiền thối — {0}", m.deviceName) else tr("Bắt đầu nạp tiền thối"))

@Composable
private fun RowScope.StopDepositLabel() = IText("Dừng")

@Composable
private fun AskSheetTitle() = Text(tr("Yêu cầu rút tiền"))

/**
 * The label marks the note as required when the reason is OTHER.
 */
@Composable
private fun NoteLabel(form: WithdrawForm) = Text(if (form.reason == "OTHER") tr("Ghi chú (bắt buộc)") else tr("Ghi chú"))

@Composable
private fun RowScope.RejectLabel() = IText("Từ chối")
