package co.velrario.pos

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

/**
 * The Shift tab: with no open shift the opening-float form (and the last Z report, once one is
 * closed here); with one, who opened it and when, its figures, the cash movements, the pre-close
 * checks, and the count that closes it. Wide screens put the count (or the Z report) beside the rest.
 */
@Composable
fun ShiftScreen(state: PosState, model: PosViewModel) {
    val shift = state.shift
    val main: @Composable ColumnScope.() -> Unit = { if (shift == null) OpenShiftForm(state, model) else ShiftStatus(state, model) }
    val side: @Composable ColumnScope.() -> Unit = { if (shift == null) LastZReport(state, model) else CloseShiftForm(state, model) }
    BoxWithConstraints(Modifier.fillMaxSize()) {
        val pane = Modifier.padding(12.dp)
        val gap = Arrangement.spacedBy(8.dp)
        if (maxWidth >= 900.dp) Row {
            Column(pane.weight(1f).verticalScroll(rememberScrollState()), gap, content = main)
            Column(pane.weight(1f).verticalScroll(rememberScrollState()), gap, content = side)
        } else Column(pane.verticalScroll(rememberScrollState()), gap) { main(); side() }
    }
}

@Composable
private fun OpenShiftForm(state: PosState, model: PosViewModel) {
    var float by remember { mutableStateOf("") }
    SectionTitle(tr("Chưa mở ca"))
    Muted(tr("Mở ca để bắt đầu nhận tiền mặt. Nhập số tiền có sẵn trong két."))
    OutlinedTextField(float, { float = it }, Modifier.fillMaxWidth(), label = OpeningCashLabel,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal), singleLine = true)
    Button({ model.openShift(float) }, Modifier.heightIn(min = 48.dp), enabled = !state.busy) { IText("Mở ca") }
}

@Composable
private fun ShiftStatus(state: PosState, model: PosViewModel) {
    val shift = state.shift ?: return
    SectionTitle(tr("Ca đang mở"))
    Muted(tr("{0} · mở lúc {1} · {2}", shift.branchName, time(shift.openedAt), shift.openedBy))
    state.shiftPreview?.let { p ->
        Figure(tr("Số đơn"), p.orderCount.toString())
        listOf(
            "Tiền đầu ca" to p.openingFloat, "Bán tiền mặt" to p.cashSales, "Hoàn tiền mặt" to p.cashRefunds,
            "Thẻ" to p.cardSales, "QR / ví" to p.qrSales, "Nộp vào két" to p.movementsIn, "Lấy ra khỏi két" to p.movementsOut,
        ).forEach { (key, amount) -> Figure(tr(key), formatMoney(amount, state.currency)) }
    }
    CashMovementsCard(state, model)
    ShiftChecksCard(state)
}

@Composable
private fun CloseShiftForm(state: PosState, model: PosViewModel) {
    val counts = remember { mutableStateMapOf<Int, Int>() }
    var counted by remember { mutableStateOf("") }
    var notes by remember { mutableStateOf("") }
    var confirming by remember { mutableStateOf(false) }
    SectionTitle(tr("Đóng ca"))
    OutlinedTextField(counted, { counted = it }, Modifier.fillMaxWidth(), label = { Text(tr("Tiền đếm được trong két")) },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal), singleLine = true)
    CountReview(state, toMinor(counted) ?: 0L)
    OutlinedTextField(notes, { notes = it }, Modifier.fillMaxWidth(), label = { Text(tr("Ghi chú (không bắt buộc)")) })
    Button({ confirming = true }, Modifier.heightIn(min = 48.dp), enabled = !state.busy, content = CloseShiftButtonText)
    Muted(tr("Đếm tiền trong két theo từng mệnh giá."))
    DenominationCount(counts, state.currency)
    OutlinedButton({ counted = countedMinor(counts).fromMinor() }) { Text(tr("Đã đếm xong")) }
    if (confirming) AlertDialog(
        onDismissRequest = { confirming = false },
        title = { Text(tr("Đóng ca?")) },
        text = { Text(tr("Sau khi đóng, ca này không nhận thêm tiền mặt. Báo cáo Z sẽ được in.")) },
        confirmButton = { Button({ confirming = false; model.closeShift(counted, notes) }) { IText("Đóng ca & in báo cáo Z") } },
        dismissButton = { TextButton({ confirming = false }) { ShiftExtrasCancel() } },
    )
}

@Composable
private fun LastZReport(state: PosState, model: PosViewModel) {
    val z = state.lastZ ?: return
    SectionTitle(tr("Báo cáo Z {0}", z.number))
    Muted(listOfNotNull(z.branchName, z.closedAt?.let(::time), z.closedBy).joinToString(" · "))
    listOfNotNull(
        "Doanh thu" to z.grossSales, "Két phải có" to z.expectedCash,
        z.countedCash?.let { "Đếm được" to it }, z.difference?.let { "Chênh lệch" to it },
    ).forEach { (key, amount) -> Figure(tr(key), formatMoney(amount, state.currency)) }
    val printZ = remember(model) { PrintZ(model) }
    OutlinedButton(printZ, Modifier.fillMaxWidth().heightIn(min = 48.dp)) { IText("In lại báo cáo Z") }
    TaxReportButton(state, model)
}

@Composable
private fun Figure(label: String, value: String) {
    Row {
        Text(label, Modifier.weight(1f))
        Text(value, fontWeight = FontWeight.SemiBold)
    }
}
