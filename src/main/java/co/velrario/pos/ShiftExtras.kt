/*
 * Builds the Compose pieces of a POS shift-close flow: a per-denomination cash counter, a card for
 * logging cash put into or taken out of the drawer, a pre-close checklist, an
 * expected-versus-counted summary and a tax report button. The caller owns the counts in a
 * SnapshotStateMap keyed by denomination. countedMinor turns that map into a minor-unit total,
 * which CountReview compares with the preview's expected cash. The cards read PosState and send
 * actions through PosViewModel, and several render nothing when a permission, preview or check
 * result is missing.
 */
package co.velrario.pos

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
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
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/** Mệnh giá dùng khi đếm tiền; giá trị minor = mệnh giá × 100. */
val DENOMS = listOf(5000, 2000, 1000, 500, 200, 100, 50, 20, 10, 5, 2, 1)

/**
 * Adds denomination × 100 × count over every entry, giving minor units: {500: 3, 20: 2} gives
 * 150000 + 4000 = 154000. An empty map gives 0, and keys that are not in DENOMS still count.
 */
fun countedMinor(counts: Map<Int, Int>): Long = counts.entries.sumOf { (k, v) -> k * 100L * v }

@Composable
fun DenominationCount(counts: SnapshotStateMap<Int, Int>, currency: String) {
    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
        // Rows follow DENOMS order, largest first, and a missing map entry reads as zero.
        DENOMS.forEach { d ->
            // d: mệnh giá; minor = d*100
            val c = counts[d] ?: 0
            // The Long keeps the row subtotal minor * c out of Int range trouble, since 5000 × 100
            // × 99999 is about 5 × 10^10.
            val minor = d * 100L
            Row(Modifier.fillMaxWidth().heightIn(min = 48.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(formatMoney(minor.fromMinor(), currency), Modifier.weight(1f))
                // Minus writes c − 1 clamped at 0, so a count never goes negative.
                OutlinedButton(
                    { counts[d] = (c - 1).coerceAtLeast(0) },
                    Modifier.size(44.dp),
                    contentPadding = PaddingValues(0.dp)
                ) {
                    ShiftExtrasMinus()
                }
                // Zero shows as an empty field so the "0" placeholder appears. Input keeps only
                // digits, at most five, and empty text becomes 0, so typed counts stay within
                // 0..99999. The plus button has no such cap.
                OutlinedTextField(
                    value = if (c == 0) "" else c.toString(),
                    onValueChange = { v -> counts[d] = v.filter { it.isDigit() }.take(5).toIntOrNull() ?: 0 },
                    modifier = Modifier.width(72.dp),
                    textStyle = MaterialTheme.typography.bodyLarge.copy(textAlign = TextAlign.Center),
                    placeholder = { Text("0") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    singleLine = true
                )
                OutlinedButton({ counts[d] = c + 1 }, Modifier.size(44.dp), contentPadding = PaddingValues(0.dp)) {
                    ShiftExtrasPlus()
                }
                Text(
                    formatMoney((minor * c).fromMinor(), currency),
                    Modifier.width(96.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    textAlign = TextAlign.End
                )
            }
        }
        HorizontalDivider()
        Row(verticalAlignment = Alignment.Top) {
            Text(tr("Tổng đếm được"), Modifier.weight(1f), fontWeight = FontWeight.SemiBold)
            // The total is recomputed from the whole map on each recomposition.
            Text(formatMoney(countedMinor(counts).fromMinor(), currency), fontWeight = FontWeight.Bold)
        }
    }
}

@Composable
fun CashMovementsCard(state: PosState, vm: PosViewModel) {
    // Without the "cash.manage" permission the whole card, movement list included, is skipped.
    if (!state.can("cash.manage")) return
    val currency = state.currency
    // Null means no sheet is open, and setting "IN" or "OUT" opens the form sheet below for that
    // direction.
    var adding by remember { mutableStateOf<String?>(null) } // "IN" | "OUT"
    Text(tr("Thu / chi tiền mặt"), fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        OutlinedButton({ adding = "IN" }, Modifier.weight(1f).heightIn(min = 48.dp)) {
            Text(tr("+ Thu vào két"))
        }
        OutlinedButton({ adding = "OUT" }, Modifier.weight(1f).heightIn(min = 48.dp)) {
            Text(tr("− Chi ra két"))
        }
    }
    // The sign and colour depend only on type being exactly "OUT", so any other type is shown as
    // money coming in.
    state.cashMovements.forEach { m ->
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(m.reason)
                // listOfNotNull drops a null time or author, so no dangling separator is shown.
                Text(
                    listOfNotNull(time(m.createdAt), m.by).joinToString(" · "),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
            }
            Text(
                (if (m.type == "OUT") "−" else "+") + formatMoney(m.amount, currency),
                color = if (m.type == "OUT") MaterialTheme.colorScheme.error else Fire.Success,
                fontWeight = FontWeight.SemiBold
            )
        }
    }
    // The amount and reason are remembered keyed by type, so switching between IN and OUT starts
    // with empty fields.
    adding?.let { type ->
        var amount by remember(type) { mutableStateOf("") }
        var reason by remember(type) { mutableStateOf("") }
        // Confirm is enabled only for a positive parsed amount, a non-blank reason and no request
        // in flight. An amount toMinor cannot parse counts as 0.
        val ok = (toMinor(amount) ?: 0L) > 0 && reason.isNotBlank() && !state.busy
        FormSheet(
            { adding = null },
            { Text(if (type == "IN") tr("Nộp vào két") else tr("Lấy ra khỏi két")) },
            {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Keeps digits, commas and dots, at most nine characters, and leaves the real
                    // parsing to toMinor and the view model.
                    OutlinedTextField(
                        amount,
                        { v -> amount = v.filter { it.isDigit() || it == ',' || it == '.' }.take(9) },
                        Modifier.fillMaxWidth(),
                        label = { Text(tr("Số tiền")) },
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                        singleLine = true
                    )
                    OutlinedTextField(
                        reason,
                        { v -> reason = v.take(200) },
                        Modifier.fillMaxWidth(),
                        label = { Text(tr("Lý do")) },
                        singleLine = true
                    )
                }
            },
            {
                // The sheet closes only when addCashMovement invokes the callback, so it stays
                // open until the view model calls back.
                Button(onClick = { vm.addCashMovement(type, amount, reason) { adding = null } }, enabled = ok) {
                    Text(tr("Xác nhận"))
                }
            },
            { TextButton({ adding = null }) { Text(tr("Huỷ")) } }
        )
    }
}

@Composable
fun ShiftChecksCard(state: PosState) {
    // Nothing renders until check results exist.
    val c = state.shiftChecks ?: return
    val bad = MaterialTheme.colorScheme.error
    val ok = Fire.Success
    Text(tr("Kiểm tra trước khi đóng ca"), fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
    // Each entry pairs a label with a pass flag, and the order counts pass only at zero. The
    // terminal and printer pass if either local state or the check result says "OK". The label
    // follows local state alone, so "not installed" can appear in the success colour.
    listOf(
        tr("Đơn chưa trả: {0}", c.unpaidOpenOrders) to (c.unpaidOpenOrders == 0),
        tr("Đơn đang giữ: {0}", c.parkedOrders) to (c.parkedOrders == 0),
        tr("Đơn đang làm: {0}", c.openOrders) to (c.openOrders == 0),
        (if (state.teyaOn) tr("Máy thẻ: đã kết nối") else tr("Máy thẻ: chưa cài")) to
            (state.teyaOn || c.cardTerminal == "OK"),
        (if (state.printerReady) tr("Máy in: sẵn sàng") else tr("Máy in: chưa có")) to
            (state.printerReady || c.printer == "OK")
    ).forEach { (text, ok_) ->
        Text((if (ok_) "✓ " else "! ") + text, color = if (ok_) ok else bad)
    }
}

/** Dòng tổng kết: số tiền két phải có và chênh lệch so với số đã đếm. */
@Composable
fun CountReview(state: PosState, counted: Long) {
    // The difference is counted minus expected. With counted 154000 and an expected value parsing
    // to 150000, diff is 4000 and it shows as a mismatch. An expected value that toMinor can't
    // parse becomes 0, so the full count shows as the difference.
    val preview = state.shiftPreview ?: return
    val diff = counted - (toMinor(preview.expectedCash) ?: 0L)
    Row(verticalAlignment = Alignment.Top) {
        Text(tr("Trong két phải có"), Modifier.weight(1f))
        Text(formatMoney(preview.expectedCash, state.currency), fontWeight = FontWeight.SemiBold)
    }
    Text(
        if (diff == 0L) tr("Khớp với két") else tr("Lệch {0}", formatMoney(diff.fromMinor(), state.currency)),
        color = if (diff == 0L) Fire.Success else MaterialTheme.colorScheme.error,
        fontWeight = FontWeight.SemiBold
    )
}

@Composable
fun TaxReportButton(state: PosState, vm: PosViewModel) {
    // Hidden until a Z report exists and the user holds "reports.view". It is disabled while a
    // request is busy.
    if (state.lastZ == null || !state.can("reports.view")) return
    OutlinedButton(vm::openTaxReport, Modifier.fillMaxWidth().heightIn(min = 48.dp), enabled = !state.busy) {
        Text(tr("Báo cáo thuế đối chiếu ca này"))
    }
}
