/*
 * Builds the settings screen for the card-terminal payment provider. It reads everything from
 * PosState and sends every user action to PosViewModel. TerminalSettingsScreen picks what to draw
 * from that state: a connect sheet while a connection request is pending, an error text or the
 * status cards, and per-branch terminal and print cards. Two remembered flags drive the disconnect
 * confirmation dialog and TerminalPicker. The picker loads stores, then the terminals of the
 * chosen store, and hands the chosen pair back so the screen can link it to the branch.
 */
package co.velrario.pos

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ReceiptLong
import androidx.compose.material.icons.outlined.Contactless
import androidx.compose.material.icons.outlined.PointOfSale
import androidx.compose.material.icons.outlined.Print
import androidx.compose.material.icons.outlined.Storefront
import androidx.compose.material.icons.outlined.Warning
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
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
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import co.velrario.pos.data.TeyaStoreDto
import co.velrario.pos.data.TeyaTerminalDto
import kotlin.io.encoding.Base64
import kotlin.io.encoding.ExperimentalEncodingApi
import org.jetbrains.compose.resources.decodeToImageBitmap

/**
 * Draws a bordered card with an icon-and-title header. The caller's content is emitted into the
 * same Column, so the 10dp spacing applies between the header and each child the content adds, as
 * well as among those children.
 */
@Composable
private fun TCard(icon: ImageVector, title: String, content: @Composable () -> Unit) {
    Surface(
        Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant),
    ) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(icon, null, tint = MaterialTheme.colorScheme.primary)
                Spacer(Modifier.width(8.dp))
                Text(title, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
            }
            content()
        }
    }
}

/**
 * Draws one labelled switch that holds no state itself. The value comes in as checked and changes
 * are only reported through onCheckedChange, so the switch moves only when the caller's state
 * changes. The text column takes weight 1f, which keeps the switch at the right edge however long
 * the subtitle is.
 */
@Composable
private fun ToggleRow(
    icon: ImageVector,
    title: String,
    subtitle: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(icon, null, Modifier.size(20.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant)
        Spacer(Modifier.width(10.dp))
        Column(Modifier.weight(1f)) {
            Text(title, fontWeight = FontWeight.Medium)
            Text(subtitle, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        Switch(checked, onCheckedChange)
    }
}

/** Decodes the base64 payload of a data URL; null when missing, empty or undecodable. */
@OptIn(ExperimentalEncodingApi::class)
private fun dataUrlImage(url: String?): ImageBitmap? = runCatching {
    // For "data:image/png;base64,<payload>", substringAfter yields "<payload>". A URL without the
    // marker yields "" through the default, which takeIf turns into null. Any exception from
    // base64 or image decoding is caught by runCatching and also becomes null.
    url?.substringAfter("base64,", "")?.takeIf { it.isNotEmpty() }?.let { Base64.decode(it).decodeToImageBitmap() }
}.getOrNull()

/**
 * The picking and askDisconnect flags are held with remember, so they are lost when the screen
 * leaves composition. All other values are read from state on each recomposition.
 */
@Composable
fun TerminalSettingsScreen(state: PosState, vm: PosViewModel) {
    val status = state.teyaStatus
    var picking by remember { mutableStateOf(false) }
    var askDisconnect by remember { mutableStateOf(false) }
    // The connect sheet is drawn whenever state.teyaConnect is non-null, alongside the rest of the
    // screen. The link falls back to verificationUri when verificationUriComplete is null.
    state.teyaConnect?.let { c ->
        TeyaConnectSheet(
            code = c.userCode,
            url = c.verificationUriComplete ?: c.verificationUri,
            qr = dataUrlImage(c.qrCode),
            vm = vm,
        )
    }
    // The confirm button clears the flag and then calls disconnectTeya. Dismissing the dialog or
    // tapping Cancel only clears the flag.
    if (askDisconnect) {
        AlertDialog(
            onDismissRequest = { askDisconnect = false },
            confirmButton = {
                Button(onClick = { askDisconnect = false; vm.disconnectTeya() }) { Text(tr("Ngắt kết nối Teya")) }
            },
            dismissButton = {
                TextButton(onClick = { askDisconnect = false }) { Text(tr("Hủy")) }
            },
            title = { Text(tr("Ngắt kết nối Teya của quán này?")) },
            text = { Text(tr("Các chi nhánh sẽ quay về thanh toán thẻ ghi tay. Có thể kết nối lại bất cứ lúc nào.")) },
        )
    }
    // The Box centres the column. widthIn(max = 600.dp) caps the width on wide screens, and
    // fillMaxWidth fills narrow ones. The padding comes after verticalScroll, so it scrolls with
    // the content.
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopCenter) {
      Column(
        Modifier.widthIn(max = 600.dp).fillMaxWidth().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // A status error takes precedence over the status cards. When both the error and the
        // status are null, the column stays empty.
        val statusError = state.teyaStatusError
        if (statusError != null) {
            Text(statusError, Modifier.fillMaxWidth().padding(24.dp), color = MaterialTheme.colorScheme.onSurfaceVariant, textAlign = TextAlign.Center)
        } else if (status != null) {
            val conn = status.connection
            // The connection counts as connected only when its status is "CONNECTED" and
            // reconnectRequired is explicitly false. A null connection or a null reconnectRequired
            // counts as not connected. For example, "CONNECTED" with reconnectRequired true gives
            // false, which disables the terminal picker button.
            val connected = conn?.status == "CONNECTED" && conn?.reconnectRequired == false

            // The suffix is appended for any environment other than "production", including null.
            TCard(Icons.Outlined.Contactless, "Teya" + if (status.environment != "production") " · ${tr("thử nghiệm")}" else "") {
                TerminalSettingsConnectionContent(conn, status, vm, state, connected) { askDisconnect = true }
            }

            // One Teya account, many branches — each branch has its own terminal.
            val branch = status.branches.firstOrNull { it.id == state.branchId }
                ?: status.branches.singleOrNull()
            // The branch is matched by state.branchId. Without a match, singleOrNull falls back
            // only when exactly one branch exists. With two branches and no match, all branch
            // cards are skipped.
            if (branch != null) {
                TCard(Icons.Outlined.Storefront, branch.name) {
                    if (branch.terminalId != null) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Icon(Icons.Outlined.PointOfSale, null, Modifier.size(20.dp))
                            Spacer(Modifier.width(8.dp))
                            Column(Modifier.weight(1f)) {
                                // terminalName falls back to terminalId, which is non-null inside
                                // this branch.
                                Text(branch.terminalName ?: branch.terminalId, fontWeight = FontWeight.SemiBold)
                                branch.storeName?.let { Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant) }
                            }
                        }
                    } else {
                        Text(tr("Chi nhánh chưa chọn máy thẻ — thanh toán thẻ ghi tay."), color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                    // The pick button needs a live connection and no busy work. The hide button
                    // needs only !state.busy. It calls linkTeyaTerminal with a null store and a
                    // null terminal.
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                        OutlinedButton(
                            onClick = { picking = true; vm.loadTeyaStores() },
                            enabled = connected && !state.busy,
                            modifier = Modifier.weight(1f),
                        ) { BranchButtonLabel(branch) }
                        if (branch.terminalId != null) {
                            OutlinedButton(
                                onClick = { vm.linkTeyaTerminal(branch.id, null, null) },
                                enabled = !state.busy,
                                modifier = Modifier.weight(1f),
                            ) { Text(tr("Ẩn")) }
                        }
                    }
                    // The picker callback clears picking both when the picker is cancelled and
                    // when something is picked. linkTeyaTerminal is called only when both the
                    // store and the terminal are non-null. The picker passes (null, null) when
                    // dismissed.
                    if (picking) {
                        TerminalPicker(state, vm) { store, terminal ->
                            picking = false
                            if (store != null && terminal != null) vm.linkTeyaTerminal(branch.id, store, terminal)
                        }
                    }
                }

                // What the terminal itself prints, per branch.
                if (branch.terminalId != null) {
                    // The print card appears only for branches with a linked terminal. Each toggle
                    // calls setTeyaPrint with just the one named argument it changes, passing the
                    // switch's new value.
                    TCard(Icons.Outlined.Print, tr("In trên máy thẻ")) {
                        ToggleRow(
                            Icons.AutoMirrored.Outlined.ReceiptLong,
                            tr("Phiếu thẻ"),
                            tr("Máy thẻ in phiếu thanh toán thẻ sau khi duyệt"),
                            branch.printReceipt,
                        ) { vm.setTeyaPrint(branch.id, printReceipt = it) }
                        ToggleRow(
                            Icons.AutoMirrored.Outlined.ReceiptLong,
                            tr("Hoá đơn bán hàng"),
                            tr("Máy thẻ in cả hoá đơn khi đơn thanh toán xong (quán không có máy in)"),
                            branch.printSalesReceipt,
                        ) { vm.setTeyaPrint(branch.id, printSalesReceipt = it) }
                        // The warning shows only when printForbidden is true. A null connection or
                        // a false or null flag shows nothing.
                        if (conn?.printForbidden == true) {
                            Text(
                                tr("Teya chưa cho phép Tillora in trên máy thẻ."),
                                color = MaterialTheme.colorScheme.error,
                            )
                        }
                    }
                }
            }

            // The refund card shows only when the list is non-empty. Each line joins the order id,
            // the amount formatted in state.currency, and the value of pragueDateTime for
            // createdAt.
            if (status.refundsAttention.isNotEmpty()) {
                TCard(Icons.Outlined.Warning, tr("Hoàn tiền thẻ cần kiểm tra")) {
                    status.refundsAttention.forEach { r ->
                        Text(
                            "${r.orderPublicId} · ${formatMoney(r.amount, state.currency)} · ${pragueDateTime(r.createdAt)}",
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    }
                    Text(
                        tr("Xem lại các khoản này trong cổng Teya."),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
        }
      }
    }
}

/** Two-step picker: choose the Teya store, then the terminal inside it. */
@Composable
private fun TerminalPicker(
    state: PosState,
    vm: PosViewModel,
    onDone: (TeyaStoreDto?, TeyaTerminalDto?) -> Unit,
) {
    // store holds the picker's stage. While it is null the sheet lists stores. Once it is set, the
    // sheet lists state.teyaTerminals.
    var store by remember { mutableStateOf<TeyaStoreDto?>(null) }
    // Dismissing the sheet ends the picker with onDone(null, null). The back button steps from the
    // terminal stage back to the store stage first and ends the picker only from the store stage.
    FormSheet(
        onDismiss = { onDone(null, null) },
        title = { Text(if (store == null) tr("Chọn cửa hàng Teya") else tr("Chọn máy thẻ")) },
        content = {
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                // Each choice pairs a label with an action. In the store stage, the action sets
                // store and then calls loadTeyaTerminals with its storeId. In the terminal stage,
                // the label adds " · serial" when serialNumber is non-null: name "Bar" with serial
                // "S1" gives "Bar · S1".
                val choices =
                    if (store == null) state.teyaStores.map { it.name to { store = it; vm.loadTeyaTerminals(it.storeId) } }
                    else state.teyaTerminals.map { t -> "${t.name}${t.serialNumber?.let { " · $it" } ?: ""}" to { onDone(store, t) } }
                // With no choices, the sheet shows "…" while state.busy is true and a placeholder
                // text otherwise.
                if (choices.isEmpty()) {
                    Text(if (state.busy) "…" else tr("Không có gì để chọn"), color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
                choices.forEach { (label, pick) ->
                    Row(
                        Modifier.fillMaxWidth().clickable(onClick = pick).padding(vertical = 12.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The icon follows the stage, so it changes as soon as a store is picked,
                        // even before the terminals arrive.
                        Icon(if (store == null) Icons.Outlined.Storefront else Icons.Outlined.PointOfSale, null, Modifier.size(20.dp))
                        Spacer(Modifier.width(10.dp))
                        Text(label)
                    }
                }
            }
        },
        confirm = {},
        dismiss = { TextButton(onClick = { if (store != null) store = null else onDone(null, null) }) { Text(tr("Quay lại")) } },
    )
}

/** Connect flow: QR code, link and user code while Teya approval is pending. */
@Composable
private fun TeyaConnectSheet(code: String, url: String, qr: ImageBitmap?, vm: PosViewModel) {
    // Both dismissing the sheet and the cancel button call cancelTeyaConnect. There is no confirm
    // action, so the sheet stays as long as state.teyaConnect is non-null.
    FormSheet(
        onDismiss = vm::cancelTeyaConnect,
        title = { Text("Connect Teya") },
        content = {
            Column(
                Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Text(
                    tr("Quét mã QR hoặc mở đường dẫn, đăng nhập Teya và nhập mã bên dưới."),
                    textAlign = TextAlign.Center,
                )
                // The QR image is skipped when dataUrlImage returned null. The link and the user
                // code below are still shown, so the connection can be completed without the
                // image.
                if (qr != null) {
                    Image(qr, contentDescription = null, modifier = androidx.compose.ui.Modifier.size(200.dp))
                }
                Text(url, color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.bodySmall, textAlign = TextAlign.Center)
                Text(code, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineMedium)
                Text(tr("Đang chờ Teya duyệt…"), color = MaterialTheme.colorScheme.onSurfaceVariant)
                Spacer(Modifier.height(4.dp))
            }
        },
        confirm = {},
        dismiss = { TextButton(onClick = vm::cancelTeyaConnect) { Text(tr("Hủy")) } },
    )
}
