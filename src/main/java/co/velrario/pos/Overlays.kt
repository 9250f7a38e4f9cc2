/*
 * Sheets and dialogs that sit over the till: option and combo pickers, the charge sheet, manager
 * PIN approval, the paid dialog with its email receipt, and the short order note. The pickers keep
 * chosen option ids in local state as a map from group id to a list of option ids, and they enable
 * Add only when every group meets its minimum. The charge sheet reads PosState and ChargeState on
 * each recomposition. It passes every tap or typed value to a PosViewModel method rather than
 * changing state itself. The only local state is the picks, the PIN text, the email dialog fields
 * and whether that dialog is open.
 */
package co.velrario.pos

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CreditCard
import androidx.compose.material.icons.outlined.Payments
import androidx.compose.material.icons.outlined.QrCode2
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import co.velrario.pos.data.MenuComboDto
import co.velrario.pos.data.MenuModifierGroupDto
import co.velrario.pos.data.MenuModifierOptionDto
import co.velrario.pos.data.MenuProductDto
import co.velrario.pos.data.PayMethod

// ── modifier and combo pickers ──

/** Picks below this count keep Add disabled; a required group needs at least one. */
private fun MenuModifierGroupDto.need(): Int = if (required) maxOf(minSelect, 1) else minSelect

/** The rule line under a group's name, e.g. "Bắt buộc · chọn 1". */
private fun MenuModifierGroupDto.rule(): String {
    // The order of the branches decides the text: a single-choice group is handled first whatever
    // its minimum, then a group with both a minimum and a maximum, then a maximum only, then a
    // minimum only.
    val max = maxSelect
    val need = need()
    return when {
        max == 1 -> if (need > 0) tr("Bắt buộc · chọn 1") else tr("Chọn 1 (không bắt buộc)")
        // Example: a required group with minSelect 0 and maxSelect 3 gets need() = maxOf(0, 1) =
        // 1, so it takes this branch with 1 and 3 as the range.
        need > 0 && max != null -> tr("Chọn {0}–{1}", need, max)
        max != null -> tr("Chọn tối đa {0}", max)
        need > 0 -> tr("Chọn ít nhất {0}", need)
        else -> tr("Không bắt buộc")
    }
}

/** The picked options of [groups], in menu order. */
private fun pickedOptions(groups: List<MenuModifierGroupDto>, picked: Map<String, List<String>>): List<MenuModifierOptionDto> =
    groups.flatMap { g -> g.options.filter { it.id in picked[g.groupId].orEmpty() } }

/**
 * Counts the picked ids of each group, and a group with no map entry counts as zero; an empty
 * group list passes, because all() is true on an empty list.
 */
private fun groupsMet(groups: List<MenuModifierGroupDto>, picked: Map<String, List<String>>): Boolean =
    groups.all { picked[it.groupId].orEmpty().size >= it.need() }

/**
 * Draws one column per group (its name, its rule line and a wrap-around row of option chips);
 * every group writes into the one shared map, keyed by groupId, which the caller's groupsMet
 * rereads on the next recomposition.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun ModifierGroups(groups: List<MenuModifierGroupDto>, picked: MutableState<Map<String, List<String>>>, currency: String) {
    groups.forEach { g ->
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(g.name, fontWeight = FontWeight.SemiBold)
            Text(g.rule(), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            // OptionChips receives the group, the shared state and the currency; the chips wrap
            // onto new lines when they do not fit the width.
            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) { OptionChips(g, picked, currency) }
        }
    }
}

/** Option sheet for a product with modifier groups; Add stays off until every group has its minimum. */
@Composable
fun OptionPicker(
    product: MenuProductDto,
    currency: String,
    onAdd: (List<MenuModifierOptionDto>) -> Unit,
    onClose: () -> Unit,
) {
    // Keyed on product.id, so opening the sheet for a different product starts from no picks,
    // while recompositions for the same product keep them.
    val picked = remember(product.id) { mutableStateOf<Map<String, List<String>>>(emptyMap()) }
    // Add passes the picked options in menu order, and its enabled flag is worked out again from
    // picked.value on each recomposition.
    FormSheet(
        onDismiss = onClose,
        title = { Text(product.displayName) },
        content = { ModifierGroups(product.modifierGroups, picked, currency) },
        confirm = {
            Button(
                onClick = { onAdd(pickedOptions(product.modifierGroups, picked.value)) },
                enabled = groupsMet(product.modifierGroups, picked.value),
            ) { IText("Thêm vào đơn") }
        },
        dismiss = { TextButton(onClick = onClose) { Text(tr("Huỷ")) } },
    )
}

/** Combo sheet: the choices of each combo item, keyed by its comboItemId. */
@Composable
fun ComboPicker(combo: MenuComboDto, currency: String, model: PosViewModel) {
    // One picked-state per combo item, so two items sharing a group id keep separate choices.
    val picks = remember(combo.id) { combo.items.associate { it.comboItemId to mutableStateOf<Map<String, List<String>>>(emptyMap()) } }
    // An item without modifier groups passes at once, since groupsMet on an empty list is true; a
    // combo made only of plain items is ready as soon as it opens.
    val ready = combo.items.all { groupsMet(it.modifierGroups, picks.getValue(it.comboItemId).value) }
    // addCombo gets an entry for every combo item, including items without groups, which map to an
    // empty list.
    FormSheet(
        onDismiss = model::closePicker,
        title = { Text("${combo.name} · ${formatMoney(combo.priceWithVat, currency)}") },
        content = {
            combo.items.filter { it.modifierGroups.isNotEmpty() }.forEach { item ->
                Text(if (item.quantity > 1) "${item.quantity}× ${item.title}" else item.title, style = MaterialTheme.typography.titleSmall)
                // Only items with modifier groups are drawn, each with the picked-state that
                // belongs to its own comboItemId.
                ModifierGroups(item.modifierGroups, picks.getValue(item.comboItemId), currency)
            }
        },
        confirm = {
            Button(
                onClick = {
                    model.addCombo(combo, combo.items.associate { it.comboItemId to pickedOptions(it.modifierGroups, picks.getValue(it.comboItemId).value) })
                },
                enabled = ready,
            ) { IText("Thêm vào đơn") }
        },
        dismiss = { TextButton(onClick = model::closePicker) { Text(tr("Huỷ")) } },
    )
}

// ── charge ──

/** The tile icon of a payment method. */
fun getIcon(method: PayMethod): ImageVector = when (method) {
    // The when has no else, so a new PayMethod entry stops compilation here until it gets an icon.
    PayMethod.CASH -> Icons.Outlined.Payments
    PayMethod.CREDIT_CARD -> Icons.Outlined.CreditCard
    PayMethod.MOBILE_PAYMENT -> Icons.Outlined.QrCode2
}

/** One tab of the split row; a disabled tab keeps its selected look. */
@Composable
fun SplitTabButton(label: String, selected: Boolean, enabled: Boolean, onClick: () -> Unit) {
    // selected and enabled are passed separately, so a chip locked during a charge still shows
    // which split mode is chosen.
    FilterChip(selected = selected, onClick = onClick, enabled = enabled, label = { Text(label) })
}

/** Even split: payer count, or a custom amount for the current payer. */
@Composable
fun EvenSplit(state: PosState, charge: ChargeState, vm: PosViewModel) {
    // While busy, the stepper taps are ignored inside their lambdas and the mode chips are
    // disabled. Any bound on the payer count is left to setSplit, because this code passes split ±
    // 1 as it is.
    val locked = charge.busy
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(tr("Chia thành"), Modifier.weight(1f))
        QtyButton("−") { if (!locked) vm.setSplit(charge.split - 1) }
        Text("${charge.split}", Modifier.width(32.dp), fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
        QtyButton("+") { if (!locked) vm.setSplit(charge.split + 1) }
    }
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        FilterChip(selected = !charge.evenCustom, onClick = { vm.setEvenCustom(false) }, enabled = !locked, label = { Text(tr("Chia đều")) })
        FilterChip(selected = charge.evenCustom, onClick = { vm.setEvenCustom(true) }, enabled = !locked, label = { Text(tr("Tùy chỉnh")) })
    }
    // Numbers the current payer from 1; for example, split 3 with one share already paid shows "2
    // / 3".
    val payer = charge.paidShares + 1
    Text(tr("Người trả {0}", "$payer / ${charge.split}"), fontWeight = FontWeight.Medium)
    // A custom amount can be typed only while more than one share is still open. With split 3 and
    // paidShares 2, one share remains, so the else branch shows the note that the last payer gets
    // the remainder.
    if (charge.evenCustom && charge.split - charge.paidShares > 1) {
        OutlinedTextField(
            value = charge.customAmount,
            onValueChange = vm::setCustomAmount,
            label = { Text(tr("Số tiền người trả {0}", payer)) },
            singleLine = true,
            enabled = !locked,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
            isError = state.customOver,
            modifier = Modifier.fillMaxWidth(),
        )
        // The over-limit message is shown only when the owed amount is known; if owedMinor is
        // null, the field is still marked as an error but no amount is shown.
        if (state.customOver) {
            state.owedMinor?.let {
                Text(tr("Lớn hơn số còn phải trả ({0})", formatMoney(fromMinor(it), state.currency)), color = MaterialTheme.colorScheme.error)
            }
        }
    } else {
        Text(tr("Người trả cuối nhận phần còn lại"), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

/** Cash given, quick amounts, the change and, with tips on, keeping the change as a tip. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun CashTender(state: PosState, charge: ChargeState, due: Long?, vm: PosViewModel) {
    // The missing-shift warning waits until the shift has loaded, so no warning is shown while it
    // loads. It only informs: the cash field below stays usable.
    if (state.shiftLoaded && state.shift == null) {
        Text(tr("Chưa mở ca — cần mở ca (mục Ca) trước khi nhận tiền mặt."), color = MaterialTheme.colorScheme.error)
    }
    // The typed text goes to the view model as it is; a blank field stands for exact cash, as its
    // label says.
    OutlinedTextField(
        value = charge.cashGiven,
        onValueChange = vm::setCashGiven,
        label = { Text(tr("Khách đưa (để trống = vừa đủ)")) },
        singleLine = true,
        enabled = !charge.busy,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
        modifier = Modifier.fillMaxWidth(),
    )
    // due may be null here, and QuickCashButtons receives it that way.
    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) { QuickCashButtons(due, vm, state.currency) }
    // A blank field gives null, and anything else is converted to minor units with toMinor.
    val given = charge.cashGiven.ifBlank { null }?.let { toMinor(it) }
    // Change and the keep-change switch appear only when the cash given is strictly more than the
    // amount due. For example, 5 000 given against 4 550 due (both in minor units) shows 450 as
    // change; an equal or smaller amount shows nothing.
    if (given != null && due != null && given > due) {
        Text(tr("Tiền thối: {0}", formatMoney(fromMinor(given - due), state.currency)), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
        // The keep-change switch is offered only when tips are enabled for the till.
        if (state.tipsEnabled) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(tr("Khách cho giữ tiền thối (tip)"), Modifier.weight(1f))
                Switch(checked = charge.keepChange, onCheckedChange = KeepChangeSetter(vm))
            }
        }
    }
}

/** Tip choice for card and QR payments: none, a preset percent, a round-up total or a typed amount. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun TipPicker(state: PosState, charge: ChargeState, due: Long, vm: PosViewModel) {
    // Each tip choice is stored as a string key through setTip: null for no tip, "P" plus a
    // percent, "R" plus a round-up total, or "custom". A chip is selected by an exact match on
    // that key.
    val currency = state.currency
    Text(tr("Khách muốn tip?"), fontWeight = FontWeight.SemiBold)
    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        FilterChip(selected = charge.tipPick == null, onClick = { vm.setTip(null) }, label = { Text(tr("Không tip")) })
        // The amount in a percent label rounds half up in minor units. Due 1 234 at 10 % gives (12
        // 340 + 50) / 100 = 123, and due 1 235 gives (12 350 + 50) / 100 = 124.
        state.tipPresets.forEach { pct ->
            FilterChip(selected = charge.tipPick == "P$pct", onClick = { vm.setTip("P$pct") },
                label = tipPickerPercentLabel(pct, (due * pct + 50) / 100, currency))
        }
        // Each target from roundUpTargets becomes an "R" key, and its label is built from the
        // target, the currency and the amount due.
        roundUpTargets(due).forEach { r ->
            FilterChip(selected = charge.tipPick == "R$r", onClick = { vm.setTip("R$r") }, label = tipPickerTotalsLabel(r, currency, due))
        }
        FilterChip(selected = charge.tipPick == "custom", onClick = { vm.setTip("custom") }, label = { Text(tr("Số khác")) })
    }
    // The amount field appears only for the custom choice, and the typed text is kept in
    // charge.tipCustom.
    if (charge.tipPick == "custom") {
        OutlinedTextField(
            value = charge.tipCustom,
            onValueChange = vm::setTipCustom,
            label = { Text(tr("Tiền tip")) },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
            modifier = Modifier.fillMaxWidth(),
        )
    }
    // The tip actually charged comes from tipMinor, not from the chip labels. The total line shows
    // due + tip and appears only when that tip is above zero.
    val tip = tipMinor(charge, due)
    if (tip > 0) {
        Text(tr("Thu tổng {0} (gồm tip {1})", formatMoney(fromMinor(due + tip), currency), formatMoney(fromMinor(tip), currency)))
    }
}

/** Progress of a card payment on the Teya terminal, with cancel, release and save-again actions. */
@Composable
private fun TerminalRun(run: TeyaRun, charge: ChargeState, vm: PosViewModel) {
    // The status line takes the first case that matches: nothing sent yet, cancelling, approved
    // and saving, or waiting on the terminal. A final payment in any other state shows no line.
    val p = run.payment
    val status = when {
        p == null -> tr("Đang gửi sang máy thẻ…")
        // The local cancelling flag is checked before SUCCESSFUL, so once a cancel is requested
        // the cancelling text is shown even if the status reads approved.
        run.cancelling || p.status == "CANCELLING" -> tr("Đang huỷ trên máy thẻ…")
        p.status == "SUCCESSFUL" -> tr("Máy thẻ đã duyệt — đang lưu đơn…")
        // A missing terminal name is shown as an empty string in the waiting text.
        !p.final -> tr("Chờ khách thanh toán trên máy thẻ {0}", p.terminalName ?: "")
        else -> null
    }
    status?.let { Text(it, fontWeight = FontWeight.Medium) }
    run.warning?.let { Text(it, color = Fire.Warning) }
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Cancel is offered only for a payment that has been sent, is not final yet and has no
        // cancel under way.
        if (p != null && !p.final && !run.cancelling) {
            OutlinedButton(onClick = vm::cancelTerminal) { IText("Huỷ giao dịch trên máy thẻ") }
        }
        // The release action is shown only while the terminal reports CANCELLING.
        if (p?.status == "CANCELLING") {
            OutlinedButton(onClick = vm::releaseTerminal) { IText("Giải phóng POS") }
        }
        // An approved payment whose order could not be saved is saved again, without a new charge.
        if (p?.status == "SUCCESSFUL" && !charge.busy) {
            // This button is hidden while charge.busy is true, so a second save cannot be started
            // while one is running.
            OutlinedButton(onClick = vm::retrySaveApproved) { IText("Thử lưu lại") }
        }
    }
}

/** Charge sheet: amount due, split, method, cash or tip details, terminal progress, then confirm. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ChargeSheet(state: PosState, model: PosViewModel) {
    // With no charge state, nothing is drawn.
    val c = state.charge ?: return
    // Until a method is picked, the exact (non-cash) amount is shown.
    val due = state.dueMinor(c.method ?: PayMethod.CREDIT_CARD)
    // The method is fixed while a terminal run is open, and after it was approved; a failed or
    // cancelled run frees it.
    val runOpen = c.teya != null && c.teya.payment?.status.let { it != "FAILED" && it != "CANCELLED" }
    // The sheet opens fully expanded, skipping the half-height state, and dismissing it closes the
    // charge through the view model.
    ModalBottomSheet(
        onDismissRequest = model::closeCharge,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = MaterialTheme.colorScheme.surface,
    ) {
        // The body scrolls vertically, so the split, tip and terminal sections stay reachable on
        // short screens.
        Column(
            Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(horizontal = 16.dp).padding(bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Surface(Modifier.fillMaxWidth(), RoundedCornerShape(16.dp), MaterialTheme.colorScheme.primaryContainer) {
                // ChargeSheetAmount returns a composable lambda, which is called at once inside
                // the Surface.
                ChargeSheetAmount(due, state, c, state.currency)()
            }
            // A resumed card run has a fixed amount, so there is nothing to split.
            if (c.resumedAmount == null) {
                Surface(Modifier.fillMaxWidth(), RoundedCornerShape(12.dp), border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant)) {
                    // Split controls lock once any share is paid or while busy; splitting by item
                    // is allowed only when state.target is set.
                    SplitControlsContent(c, state, model, state.target, locked = c.paidShares > 0 || c.busy, byItemOk = state.target != null)()
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // One tile of equal width per PayMethod entry, in enum order. The tiles are
                // disabled while busy or while a terminal run holds the method.
                PayMethod.entries.forEach { m ->
                    val selected = c.method == m
                    Surface(
                        onClick = { model.pickMethod(m) },
                        modifier = Modifier.weight(1f),
                        enabled = !c.busy && !runOpen,
                        shape = RoundedCornerShape(12.dp),
                        color = if (selected) MaterialTheme.colorScheme.secondaryContainer else MaterialTheme.colorScheme.surface,
                        border = BorderStroke(if (selected) 2.dp else 1.dp,
                            if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outlineVariant),
                    ) { ChargeSheetMethodItem(m, state)() }
                }
            }
            // Cash gets the tender section with the same due value; no method shows nothing; card
            // and mobile payment share the branch below.
            when (c.method) {
                PayMethod.CASH -> CashTender(state, c, due, model)
                null -> Unit
                else -> {
                    // The card note is shown only before a run is open. The Teya terminal takes
                    // precedence over Brirovio, and with neither turned on no note is shown.
                    if (c.method == PayMethod.CREDIT_CARD && !runOpen) {
                        when {
                            state.teyaOn -> Text(tr("Số tiền sẽ được gửi sang máy thẻ {0}. Khách quẹt / chạm thẻ trên máy thẻ.", state.teya?.terminalName ?: ""))
                            state.brirovioOn -> Text(tr("Khách chạm thẻ / điện thoại vào máy này (Brirovio)."))
                        }
                    }
                    // The tip picker needs a known amount due and no open run, and tipAsked must
                    // allow the chosen method.
                    if (due != null && !runOpen && state.tipAsked(c.method)) TipPicker(state, c, due, model)
                }
            }
            // Terminal progress and any charge error are drawn under the method section, whatever
            // method is picked.
            c.teya?.let { TerminalRun(it, c, model) }
            c.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton(onClick = model::closeCharge, modifier = Modifier.weight(1f).height(52.dp)) { IText("Đóng") }
                // Confirm needs a chosen method and no work in progress. The label lambda is
                // called with this RowScope.
                Button(
                    onClick = ConfirmChargeAction(model),
                    modifier = Modifier.weight(2f).height(52.dp),
                    enabled = c.method != null && !c.busy,
                ) { ChargeSheetButtonLabel(c, state)(this) }
            }
        }
    }
}

// ── PIN, done ──

/** Manager approval for a restricted action; [reason] says which, null means a discount. */
@Composable
fun ManagerPinDialog(model: PosViewModel, reason: String?) {
    // Not keyed, so the typed PIN lasts as long as the dialog stays in composition and starts
    // empty the next time it opens.
    var pin by remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = model::cancelManagerPin,
        title = { Text(tr("Cần PIN quản lý")) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // A null reason falls back to the discount-approval text.
                Text(reason ?: tr("Giảm giá này cần quản lý duyệt. Quản lý nhập PIN của mình."))
                // Each change is filtered through PinRules.digits before it is stored, and the
                // approve button follows PinRules.canVerify on the filtered value.
                OutlinedTextField(
                    value = pin,
                    onValueChange = { pin = PinRules.digits(it) },
                    label = { Text(tr("PIN quản lý")) },
                    singleLine = true,
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                )
            }
        },
        confirmButton = { Button(onClick = { model.submitManagerPin(pin) }, enabled = PinRules.canVerify(pin)) { IText("Duyệt") } },
        dismissButton = { TextButton(onClick = model::cancelManagerPin) { Text(tr("Huỷ")) } },
    )
}

/** Receipt by email; a blank address sends to the order's customer. */
@Composable
private fun EmailReceiptDialog(orderId: String, vm: PosViewModel, onClose: () -> Unit) {
    // The address, busy flag and outcome (a message plus a success flag) are handed to
    // EmailReceiptDialogContent, which draws the confirm button; this dialog only reads them.
    val recipient = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    val outcome = remember { mutableStateOf<Pair<String, Boolean>?>(null) }
    AlertDialog(
        onDismissRequest = onClose,
        title = { Text(tr("Gửi hoá đơn qua email")) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // The field is disabled while busy is true.
                OutlinedTextField(
                    value = recipient.value,
                    onValueChange = { recipient.value = it },
                    label = { Text(tr("Email")) },
                    placeholder = { Text(tr("Trống = email của khách trong đơn")) },
                    singleLine = true,
                    enabled = !busy.value,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                )
                // The message is shown in the success colour when the flag is true, and in the
                // error colour otherwise.
                outcome.value?.let { (msg, ok) ->
                    Text(msg, color = if (ok) Fire.Success else MaterialTheme.colorScheme.error)
                }
            }
        },
        confirmButton = { EmailReceiptDialogContent(onClose, vm, orderId, outcome, busy, recipient)() },
        dismissButton = { TextButton(onClick = onClose) { Text(tr("Đóng")) } },
    )
}

/** The paid sale: amounts, printing and email; back or "Xong" starts the next sale. */
@Composable
fun PaidDialog(done: DoneState, currency: String, printerReady: Boolean, model: PosViewModel, teyaPrint: Boolean) {
    // Keyed on the order id, so a new paid sale starts with the email dialog closed.
    val emailOpen = remember(done.orderId) { mutableStateOf(false) }
    // Tapping outside does not close the dialog; a back press still runs DismissDoneAction. The
    // actions live in PaidDialogContent, so confirmButton is left empty.
    AlertDialog(
        onDismissRequest = DismissDoneAction(model),
        properties = DialogProperties(dismissOnClickOutside = false),
        title = { Text(tr("Đã thanh toán"), Modifier.fillMaxWidth(), textAlign = TextAlign.Center) },
        text = { PaidDialogContent(done, currency, model, printerReady, teyaPrint, emailOpen) },
        confirmButton = {},
    )
    // The email dialog is drawn on top of the paid dialog, and closing it only clears emailOpen.
    if (emailOpen.value) EmailReceiptDialog(done.orderId, model) { emailOpen.value = false }
}

/** Short note for an order created, held or sent without payment; the view model hides it after 4 s. */
@Composable
fun OrderCreatedNote(done: DoneState, modifier: Modifier = Modifier) {
    // The cases are checked in order (parked, then appended, then sent only), so a done state with
    // several flags set gets the first one that matches.
    val text = when {
        done.parked -> tr("Đã lưu chờ đơn {0}", done.publicId)
        done.appended -> tr("Đã thêm món vào đơn {0}, đã gửi bếp", done.publicId)
        done.sentOnly -> tr("Đã gửi bếp đơn {0}", done.publicId)
        else -> tr("Đã tạo đơn {0}, đã gửi bếp", done.publicId)
    }
    // Positional Surface arguments: modifier, shape, container colour and content colour.
    Surface(modifier.padding(12.dp), RoundedCornerShape(12.dp), Fire.SuccessSoft, Fire.Success, shadowElevation = 4.dp) {
        Text(text, Modifier.padding(horizontal = 16.dp, vertical = 12.dp), fontWeight = FontWeight.SemiBold)
    }
}

/** Label of the "all" chip in a filter row. */
internal val allChipLabel: @Composable () -> Unit = { Text(tr("Tất cả")) }
