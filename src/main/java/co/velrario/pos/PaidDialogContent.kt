/*
 * Builds the body of the payment-success dialog from one DoneState: the total, the order id with
 * an optional payment method, optional change and tip lines, a print-status line, and then the
 * action controls. Print actions call the view model with done.orderId, while the card-slip
 * reprint uses done.teyaPaymentId. Email only sets emailOpen to true, so whatever observes that
 * state decides what follows. The final button calls vm::dismissDone.
 */
package co.velrario.pos

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Email
import androidx.compose.material.icons.outlined.Print
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/** Body of the success dialog. Change and tip lines are shown only when greater than zero. */
@Composable
internal fun PaidDialogContent(
    done: DoneState,
    currency: String,
    vm: PosViewModel,
    printerReady: Boolean,
    teyaPrint: Boolean,
    emailOpen: MutableState<Boolean>,
) {
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.CenterHorizontally) {
        Text(formatMoney(done.total, currency), style = MaterialTheme.typography.headlineMedium,
            fontWeight = FontWeight.Bold)
        // The method suffix " · label" is added only when done.method is non-null. Otherwise just
        // the translated order line is shown.
        Text("${tr("Đơn {0}", done.publicId)}${done.method?.let { " · ${it.label}" } ?: ""}",
            color = MaterialTheme.colorScheme.onSurfaceVariant)
        // A null from toMinor counts as 0, so a change that is zero, negative or has no minor-unit
        // value shows no line. The same rule applies to the tip.
        done.change?.takeIf { (it.toMinor() ?: 0L) > 0L }?.let {
            Text(tr("Tiền thối: {0}", formatMoney(it, currency)), style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold)
        }
        done.tip?.takeIf { (it.toMinor() ?: 0L) > 0L }?.let {
            Text(tr("Tip: {0}", formatMoney(it, currency)), color = Fire.Success,
                style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
        }
        // Each PrintStatus maps to at most one line. NONE gives null, which hides the line
        // entirely. FAILED with a null printError passes an empty string as the detail.
        val printLine = when (done.print) {
            PrintStatus.PRINTING -> tr("Đang in hoá đơn…")
            PrintStatus.PRINTED -> tr("Đã in hoá đơn")
            PrintStatus.ON_TERMINAL -> tr("Hoá đơn in trên máy thẻ Teya")
            PrintStatus.FAILED -> tr("In lỗi: {0}", done.printError ?: "")
            PrintStatus.NONE -> null
        }
        if (printLine != null) {
            Text(
                printLine,
                color = if (done.print == PrintStatus.FAILED) MaterialTheme.colorScheme.error
                    else MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
            )
        }
        // Print and Email tiles share the row with equal weight.
        Spacer(Modifier.height(8.dp))
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // A ready printer takes precedence over teyaPrint. If neither is set, only the Email
            // tile is in the row, and with weight 1f it fills the full width.
            if (printerReady) {
                // Both PRINTED and ON_TERMINAL count as already printed, so the tile reads as a
                // reprint.
                val printed = done.print == PrintStatus.PRINTED || done.print == PrintStatus.ON_TERMINAL
                // The tile is disabled while the status is PRINTING, so another print cannot start
                // until that status changes.
                ActionTile(Icons.Outlined.Print, tr(if (printed) "In lại" else "In"),
                    { vm.printReceipt(done.orderId) }, Modifier.weight(1f),
                    enabled = done.print != PrintStatus.PRINTING)
            } else if (teyaPrint) {
                // The same PRINTING rule applies here, but the job goes to printOnTerminal instead
                // of the local printer.
                ActionTile(Icons.Outlined.Print, tr("In trên máy thẻ"),
                    { vm.printOnTerminal(done.orderId) }, Modifier.weight(1f),
                    enabled = done.print != PrintStatus.PRINTING)
            }
            // Email is always offered, whatever the printer state.
            ActionTile(Icons.Outlined.Email, tr("Email"),
                { emailOpen.value = true }, Modifier.weight(1f))
        }
        // Re-print this transaction's own card slip.
        done.teyaPaymentId?.let { pid ->
            TextButton(
                onClick = { vm.reprintCardSlip(pid) },
                Modifier.fillMaxWidth(),
            ) { Text(tr("In lại biên lai thẻ")) }
        }
        // The button is 52dp tall and spans the full width.
        Button(onClick = vm::dismissDone, Modifier.fillMaxWidth().height(52.dp)) {
            Text(tr("Xong · Bán tiếp"), style = MaterialTheme.typography.titleMedium)
        }
    }
}
