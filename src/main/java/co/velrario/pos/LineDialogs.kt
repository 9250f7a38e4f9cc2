/*
 * Compose sheets for the point-of-sale screen: editing a cart line, setting the order note, acting
 * on a line of an open order, voiding a sent item and choosing a table. Each composable keeps its
 * edits in local remembered state, so nothing reaches the view model while the user types or taps.
 * Its buttons then make one PosViewModel call and invoke onClose. All of them are built on
 * FormSheet with title, content, confirm and dismiss slots. Both table pickers lay the eligible
 * tables out in rows of three.
 */
package co.velrario.pos

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Block
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material.icons.filled.RemoveShoppingCart
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SuggestionChip
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import co.velrario.pos.data.OrderDetailItemDto

/**
 * Preset note fragments shown as chips in LineEditorDialog; tapping one appends it to the current
 * note rather than replacing it.
 */
internal val QUICK_NOTES = listOf("Không hành", "Không cay", "Ít cay", "Cay nhiều", "Không đá", "Để riêng")

/**
 * Minus/value/plus control; the bounds only disable the buttons, so the caller must pass a
 * starting value already inside min..max, since the value itself is never clamped here.
 */
@Composable
private fun Stepper(value: Int, onValueChange: (Int) -> Unit, min: Int, max: Int) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // With min 1 and value 1 this button is disabled, so a press can never produce 0; likewise
        // the plus button stops at max.
        OutlinedButton(
            onClick = { onValueChange(value - 1) },
            enabled = value > min,
            contentPadding = PaddingValues(0.dp),
            modifier = Modifier.size(44.dp),
        ) { Icon(Icons.Default.Remove, "-") }
        Text(
            "$value", modifier = Modifier.width(44.dp),
            textAlign = TextAlign.Center, style = MaterialTheme.typography.titleMedium,
        )
        OutlinedButton(
            onClick = { onValueChange(value + 1) },
            enabled = value < max,
            contentPadding = PaddingValues(0.dp),
            modifier = Modifier.size(44.dp),
        ) { Icon(Icons.Default.Add, "+") }
    }
}

/**
 * Edits one cart line locally and commits note, takeaway flag and quantity together through
 * vm.editLine when saved; closing without saving discards the changes.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun LineEditorDialog(line: CartLine, dineIn: Boolean, vm: PosViewModel, onClose: () -> Unit) {
    // Keyed on line.key so that opening the dialog for a different line resets all three fields
    // instead of reusing the previous line's edits.
    var note by remember(line.key) { mutableStateOf(line.note) }
    var takeaway by remember(line.key) { mutableStateOf(line.takeaway) }
    var qty by remember(line.key) { mutableStateOf(line.quantity) }

    FormSheet(
        onDismiss = onClose,
        title = { Text(line.product.displayName) },
        content = {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // Typed or pasted text longer than the limit is cut silently, keeping only its
                // first characters.
                OutlinedTextField(
                    value = note,
                    // Ghi chú món — tối đa 200 ký tự.
                    onValueChange = { note = it.take(200) },
                    label = { Text("Ghi chú món:") },
                    modifier = Modifier.fillMaxWidth(),
                    maxLines = 3,
                )
                FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // A blank note becomes just the chip text, and a non-blank one gets ", " plus
                    // the chip; for example "Ít cay" then "Để riêng" gives "Ít cay, Để riêng".
                    QUICK_NOTES.forEach { qn ->
                        SuggestionChip(
                            onClick = { note = if (note.isBlank()) qn else "$note, $qn" },
                            label = { Text(qn) },
                        )
                    }
                }
                // Outside dine-in the switch is hidden, and takeaway keeps line.takeaway, which is
                // passed back to editLine unchanged.
                if (dineIn) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(tr("Món này mang đi"), modifier = Modifier.weight(1f))
                        Switch(checked = takeaway, onCheckedChange = { takeaway = it })
                    }
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(tr("Số lượng"), modifier = Modifier.weight(1f))
                    // The floor of 1 means quantity 0 cannot be reached here; removing the line
                    // goes only through the delete button in the dismiss slot.
                    Stepper(qty, { qty = it }, 1, 99)
                }
            }
        },
        confirm = {
            Button(onClick = {
                vm.editLine(line.key, note, takeaway, qty)
                onClose()
            }) { Text(tr("Lưu")) }
        },
        dismiss = {
            Row {
                // Số lượng 0 → gỡ món khỏi giỏ.
                TextButton(onClick = {
                    vm.editLine(line.key, note, takeaway, 0)
                    onClose()
                }) { Text(tr("Xoá món")) }
                // Small gap so the delete and cancel buttons do not touch.
                Spacer(Modifier.width(4.dp))
                // Cancel closes without calling the view model, so the local edits are dropped.
                TextButton(onClick = onClose) { Text("Huỷ") }
            }
        },
    )
}

/** Sửa ghi chú chung của đơn. */
@Composable
fun OrderNoteDialog(current: String, vm: PosViewModel, onClose: () -> Unit) {
    // Initialised from current when first composed; the edited text goes to vm.setOrderNote only
    // when Lưu is pressed.
    var note by remember { mutableStateOf(current) }
    FormSheet(
        onDismiss = onClose,
        title = { Text("Ghi chú đơn") },
        content = {
            OutlinedTextField(
                value = note,
                // Tối đa 500 ký tự.
                onValueChange = { note = it.take(500) },
                placeholder = { Text("Ghi chú đơn") },
                modifier = Modifier.fillMaxWidth(),
                maxLines = 4,
                minLines = 2,
            )
        },
        confirm = {
            Button(onClick = { vm.setOrderNote(note); onClose() }) { Text("Lưu") }
        },
        dismiss = { TextButton(onClick = onClose) { Text("Huỷ") } },
    )
}

/**
 * Menu hành động cho một món của đơn đang mở: sửa ghi chú, gỡ món đang giữ
 * hoặc huỷ món.
 */
@Composable
fun LineActionSheet(
    orderId: String, held: Boolean, canVoid: Boolean,
    item: OrderDetailItemDto, vm: PosViewModel,
    onVoid: () -> Unit, onClose: () -> Unit,
) {
    // A null item note starts as an empty field, so the field never holds null.
    var note by remember(item.id) { mutableStateOf(item.note ?: "") }
    // The save button is enabled only when the trimmed note differs from the trimmed stored note;
    // a stored null with "  " typed counts as unchanged, while "a" versus "a " also counts as
    // unchanged.
    FormSheet(
        onDismiss = onClose,
        title = { Text("${item.quantity}× ${item.title}") },
        content = {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                OutlinedTextField(
                    value = note,
                    onValueChange = { note = it.take(300) },
                    label = { Text("Ghi chú") },
                    modifier = Modifier.fillMaxWidth(),
                    maxLines = 3,
                    minLines = 1,
                )
                // held takes precedence over canVoid; when neither is true, only the note field
                // and its save button are shown.
                if (held) {
                    OutlinedButton(
                        onClick = { vm.removeHeldLine(item.id); onClose() },
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        // A held line is removed directly through vm.removeHeldLine with no
                        // confirmation step.
                        RemoveItemLabel()
                    }
                } else if (canVoid) {
                    OutlinedButton(
                        onClick = { onClose(); onVoid() },
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        Icon(Icons.Default.Block, null)
                        Spacer(Modifier.width(6.dp))
                        CancelItemHint()
                    }
                }
            }
        },
        confirm = {
            val unchanged = note.trim() == (item.note ?: "").trim()
            Button(
                onClick = { vm.updateItemNote(orderId, item.id, note); onClose() },
                enabled = !unchanged,
            ) { Text("Lưu ghi chú") }
        },
        dismiss = { TextButton(onClick = onClose) { Text("Đóng") } },
    )
}

/** Huỷ một món đã gửi bếp, kèm lý do và số lượng huỷ. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun VoidItemDialog(orderId: String, item: OrderDetailItemDto, vm: PosViewModel, onClose: () -> Unit) {
    // Defaults to the whole line quantity, which is what a single-unit line always sends because
    // its stepper is hidden.
    var qty by remember(item.id) { mutableStateOf(item.quantity) }
    // The MutableState holder itself is kept so that the same object can be handed to
    // VoidItemDialogReasonChips while the text field below reads and writes it through the
    // delegate.
    val reasonState = remember(item.id) { mutableStateOf("") }
    var reason by reasonState
    // Preset reasons offered as chips next to the free-text field.
    val reasons = listOf("Khách đổi ý", "Sai món", "Hết món")
    // The void button is enabled only when the reason is non-blank. With quantity 3, choosing 2
    // sends 2, while choosing 3 sends null, which voids the whole line.
    FormSheet(
        onDismiss = onClose,
        title = { Text(tr("Hu\u1ef7 {0}?", item.title)) },
        content = {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Text(
                    tr("B\u1ebfp s\u1ebd b\u1ecf m\u00f3n n\u00e0y v\u00e0 ho\u00e1 \u0111\u01a1n \u0111\u01b0\u1ee3c t\u00ednh l\u1ea1i."),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // With quantity 1 there is nothing to choose, so qty stays 1 and maps to a
                // whole-line void.
                if (item.quantity > 1) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(tr("S\u1ed1 l\u01b0\u1ee3ng hu\u1ef7"), modifier = Modifier.weight(1f))
                        // The upper bound is the line's own quantity, so more units than exist can
                        // never be voided.
                        Stepper(qty, { qty = it }, 1, item.quantity)
                    }
                }
                FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // FlowRow wraps the chips onto extra lines when they do not fit the width.
                    VoidItemDialogReasonChips(reasons, reasonState)
                }
                OutlinedTextField(
                    value = reason,
                    onValueChange = { reason = it.take(200) },
                    label = { Text(tr("L\u00fd do hu\u1ef7")) },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                )
            }
        },
        confirm = {
            val close = reason.isNotBlank()
            Button(
                enabled = close,
                onClick = {
                    // qty = nguyên dòng → KHÔNG gửi quantity: huỷ cả dòng.
                    vm.voidItem(orderId, item.id, if (qty >= item.quantity) null else qty, reason)
                    onClose()
                },
            ) { Text(tr("Hu\u1ef7 m\u00f3n")) }
        },
        dismiss = {
            TextButton(onClick = onClose) { Text(tr("Gi\u1eef l\u1ea1i")) }
        },
    )
}

/** Chọn bàn trống cho đơn ăn tại chỗ. */
@Composable
fun SeatOrderSheet(
    state: PosState,
    vm: PosViewModel,
    onClose: () -> Unit,
) {
    // Only tables that are AVAILABLE and have no attached order are offered; a table with status
    // AVAILABLE but an order is left out.
    val free = state.tables.filter { it.status == "AVAILABLE" && it.order == null }
    FormSheet(
        onDismiss = onClose,
        title = { Text(tr("Chọn bàn")) },
        content = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                if (free.isEmpty()) {
                    Text(
                        tr("Không có bàn trống."),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                // Lays the tables out three per row; seven tables give rows of 3, 3 and 1.
                free.chunked(3).forEach { row ->
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        row.forEach { table ->
                            OutlinedButton(
                                modifier = Modifier.weight(1f).height(56.dp),
                                onClick = {
                                    vm.setTargetType(OrderType.DINE_IN, table.id)
                                    onClose()
                                },
                            ) { SeatOrderSheetLabel(table) }
                        }
                        // Pads a short last row with weighted spacers so its buttons keep a third
                        // of the width; a row of 1 gets 2 spacers.
                        repeat(3 - row.size) { Spacer(Modifier.weight(1f)) }
                    }
                }
            }
        },
        confirm = {},
        dismiss = {
            TextButton(onClick = onClose) { Text(tr("Đóng")) }
        },
    )
}

/** Pick a table for the current cart; the cart's current table stays selectable. */
@Composable
fun CartTableSheet(
    state: PosState,
    vm: PosViewModel,
    onClose: () -> Unit,
) {
    // Same rule as SeatOrderSheet, except the cart's current table is kept even when it is
    // occupied, so the current choice stays visible and can be re-picked.
    val free = state.tables.filter {
        (it.status == "AVAILABLE" && it.order == null) || it.id == state.tableFor?.id
    }
    FormSheet(
        onDismiss = onClose,
        title = { Text(tr("Chọn bàn")) },
        content = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Không bàn — không hiện khi cửa hàng BẮT BUỘC bàn.
                if (!state.requireDineInTable) {
                    // Passes null to pickTableForCart to clear the cart's table.
                    OutlinedButton(
                        modifier = Modifier.fillMaxWidth().height(48.dp),
                        onClick = { vm.pickTableForCart(null); onClose() },
                    ) { Text(tr("Không bàn")) }
                }
                // The spinner shows only while loading with nothing to list; once any table
                // qualifies, the list is drawn even if loading continues.
                if (state.tablesLoading && free.isEmpty()) {
                    CircularProgressIndicator(Modifier.size(24.dp))
                } else if (free.isEmpty()) {
                    Text(
                        tr("Không có bàn trống."),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                free.chunked(3).forEach { row ->
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        row.forEach { table ->
                            val selected = table.id == state.tableFor?.id
                            // The current table is drawn as a filled button and the others as
                            // outlined ones; both send the table to pickTableForCart and close.
                            if (selected) {
                                Button(
                                    modifier = Modifier.weight(1f).height(56.dp),
                                    onClick = { vm.pickTableForCart(table); onClose() },
                                ) {
                                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                        Text(table.name, maxLines = 1)
                                        table.zone?.let {
                                            Text(
                                                it,
                                                style = MaterialTheme.typography.labelSmall,
                                                maxLines = 1,
                                            )
                                        }
                                    }
                                }
                            } else {
                                OutlinedButton(
                                    modifier = Modifier.weight(1f).height(56.dp),
                                    onClick = { vm.pickTableForCart(table); onClose() },
                                ) {
                                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                        Text(table.name, maxLines = 1)
                                        table.zone?.let {
                                            Text(
                                                it,
                                                style = MaterialTheme.typography.labelSmall,
                                                maxLines = 1,
                                            )
                                        }
                                    }
                                }
                            }
                        }
                        // Same padding as in SeatOrderSheet, keeping the last row's buttons at one
                        // third of the width.
                        repeat(3 - row.size) { Spacer(Modifier.weight(1f)) }
                    }
                }
            }
        },
        confirm = {},
        dismiss = {
            TextButton(onClick = onClose) { Text(tr("Đóng")) }
        },
    )
}
