/*
 * Compose building blocks for the POS screen: each reads the shared PosState and turns a tap into
 * one PosViewModel call, such as seating a reservation, saving a party size, accepting, rejecting
 * or advancing an order, or opening or clearing notifications. Which sheet is open lives only in
 * local remembered state, so closing a sheet means setting that flag back to null or false, both
 * on dismiss and after a confirm. Every sheet goes through FormSheet with the same onDismiss,
 * title, content, confirm and dismiss slots, and the labels pass through tr, some with {0}
 * placeholders.
 */
package co.velrario.pos

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import co.velrario.pos.data.OrderDetailDto
import co.velrario.pos.data.ReservationDto
import co.velrario.pos.data.TableDto

/**
 * Pairs of a reason code, which is what rejectOrder receives, and the chip label shown for it;
 * list order is chip order, and the first code matches the reject dialog's default selection.
 */
private val REJECT_REASONS = listOf(
    "TOO_BUSY" to "Quán đang quá đông",
    "ITEM_UNAVAILABLE" to "Hết món",
    "CLOSED" to "Quán đã đóng cửa",
    "OUTSIDE_DELIVERY_AREA" to "Ngoài vùng giao hàng",
    "NO_COURIER" to "Không có người giao",
    "TECHNICAL_PROBLEM" to "Lỗi kỹ thuật",
    "OTHER" to "Lý do khác",
)

/** Upcoming reservations; tapping one opens a free-table picker to seat the party. */
@Composable
fun ArrivalsStrip(state: PosState, vm: PosViewModel) {
    // Holds the reservation whose table picker is open; null means no picker is shown.
    var picking by remember { mutableStateOf<ReservationDto?>(null) }
    LazyRow(
        Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Keying items by id keeps each card's identity when the arrivals list changes order;
        // LazyRow requires these keys to be unique.
        items(state.arrivals, key = { it.id }) { r ->
            Surface(
                shape = RoundedCornerShape(12.dp),
                color = MaterialTheme.colorScheme.primaryContainer,
                onClick = { picking = r },
            ) {
                Column(Modifier.padding(horizontal = 12.dp, vertical = 8.dp)) {
                    Text(
                        "🕒 ${tr("Khách hẹn")} ${time(r.startTime)}",
                        style = MaterialTheme.typography.labelMedium, fontWeight = FontWeight.SemiBold,
                        color = MaterialTheme.colorScheme.onPrimaryContainer,
                    )
                    // A reservation with no customer name shows a dash, so the card keeps its
                    // layout.
                    Text(
                        "${r.customerName ?: "—"} · ${r.partySize} ${tr("người")}",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onPrimaryContainer,
                    )
                }
            }
        }
    }
    // The free-table list is rebuilt on every recomposition from the current tables, so a table
    // that gets an order or changes status drops out of the open picker; a table must have no
    // order and status AVAILABLE.
    picking?.let { r ->
        val free = state.tables.filter { it.order == null && it.status == "AVAILABLE" }
        FormSheet(
            onDismiss = { picking = null },
            title = { Text(tr("Xếp {0} vào bàn", r.customerName ?: "")) },
            content = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // With no free tables only this message and the Close button remain, since the
                    // confirm slot is empty.
                    if (free.isEmpty()) {
                        Text(tr("Không có bàn trống."), color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                    // Grid of free tables, three per row; short rows are padded with spacers.
                    free.chunked(3).forEach { row ->
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.Top,
                        ) {
                            // Choosing a table seats the party there and closes the picker in the
                            // same tap; there is no separate confirm step.
                            row.forEach { t ->
                                OutlinedButton(
                                    onClick = { vm.seatArrival(r, t.id); picking = null },
                                    modifier = Modifier.weight(1f).height(56.dp),
                                ) { Text(t.name) }
                            }
                            // Padding short rows keeps every button a third wide, e.g. five free
                            // tables chunk into rows of 3 and 2, and the second row gets one
                            // spacer.
                            repeat(3 - row.size) { Spacer(Modifier.weight(1f)) }
                        }
                    }
                }
            },
            confirm = {},
            dismiss = { TextButton(onClick = { picking = null }) { Text(tr("Đóng")) } },
        )
    }
}

@Composable
fun PartySheet(t: TableDto, vm: PosViewModel, onClose: () -> Unit) {
    // Starts from the order's party size, else from the table capacity raised to at least 1
    // (capacity 0 with no order gives 1); keyed on the table id so a different table resets the
    // count.
    var n by remember(t.id) { mutableStateOf(t.order?.partySize ?: t.capacity.coerceAtLeast(1)) }
    FormSheet(
        onDismiss = onClose,
        title = { Text(tr("Số khách · Bàn {0}", t.name)) },
        content = {
            Row(
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The minus button never lets the count drop below 1.
                OutlinedButton(
                    onClick = { n = (n - 1).coerceAtLeast(1) },
                    modifier = Modifier.size(56.dp),
                    contentPadding = PaddingValues(0.dp),
                ) { Text("−", style = MaterialTheme.typography.headlineSmall) }
                Text("$n", style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Bold)
                // The plus button clamps the count at 100, so tapping it at 100 leaves it at 100.
                OutlinedButton(
                    onClick = { n = (n + 1).coerceAtMost(100) },
                    modifier = Modifier.size(56.dp),
                    contentPadding = PaddingValues(0.dp),
                ) { Text("+", style = MaterialTheme.typography.headlineSmall) }
            }
        },
        confirm = { Button(onClick = { vm.setParty(t.id, n); onClose() }) { Text(tr("Lưu")) } },
        dismiss = { TextButton(onClick = onClose) { Text(tr("Đóng")) } },
    )
}

/**
 * Kitchen actions for an order: accept or reject it, then advance it through its statuses.
 */
@Composable
fun KitchenActions(d: OrderDetailDto, state: PosState, vm: PosViewModel) {
    // Keyed on the order id, so moving to another order closes any reject dialog left open.
    var rejecting by remember(d.id) { mutableStateOf(false) }
    // True only when nothing is due and the total converts to a positive minor amount; an
    // unparsable total counts as 0, so e.g. a total of "0" gives false even with nothing due.
    val hasPayments = d.dueMinor == 0L && (toMinor(d.total) ?: 0L) > 0L
    // The first matching branch wins, so order matters: platform-courier deliveries are caught
    // before the general delivery branch, and a served order matching no branch (e.g. not fully
    // paid) shows no button at all.
    when {
        // Weights 2 and 1 give Accept two thirds of the row and Reject one third.
        d.status == "AWAITING_ACCEPT" -> Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            Button(
                onClick = { vm.acceptOrder(d.id) },
                modifier = Modifier.weight(2f).height(48.dp),
                enabled = !state.busy,
            ) { Text(tr("Chấp nhận")) }
            // Reject only opens the reason dialog; nothing is sent until the reason is confirmed.
            OutlinedButton(
                onClick = { rejecting = true },
                modifier = Modifier.weight(1f).height(48.dp),
                enabled = !state.busy,
            ) { Text(tr("Từ chối")) }
        }
        // Both pending and processing orders jump straight to SERVED.
        d.status == "PENDING" || d.status == "PROCESSING" -> Button(
            onClick = { vm.kitchenAdvance(d.id, "SERVED") },
            modifier = Modifier.fillMaxWidth().height(48.dp),
            enabled = !state.busy,
        ) { Text(tr("Đã bưng ra")) }
        // Completes a delivery already on its way, the step after the SERVED delivery branch
        // below.
        d.status == "OUT_FOR_DELIVERY" -> OutlinedButton(
            onClick = { vm.kitchenAdvance(d.id, "COMPLETED") },
            modifier = Modifier.fillMaxWidth().height(48.dp),
            enabled = !state.busy,
        ) { Text(tr("Hoàn tất")) }
        // A served takeaway is completed directly, whatever the payment state.
        d.status == "SERVED" && d.type == "TAKEAWAY" -> OutlinedButton(
            onClick = { vm.kitchenAdvance(d.id, "COMPLETED") },
            modifier = Modifier.fillMaxWidth().height(48.dp),
            enabled = !state.busy,
        ) { Text(tr("Khách đã lấy — hoàn tất")) }
        // With a platform courier the handover completes the order, skipping OUT_FOR_DELIVERY.
        d.status == "SERVED" && d.type == "DELIVERY" && d.courierType == "PLATFORM" ->
            OutlinedButton(
                onClick = { vm.kitchenAdvance(d.id, "COMPLETED") },
                modifier = Modifier.fillMaxWidth().height(48.dp),
                enabled = !state.busy,
            ) { Text(tr("Đã giao cho hãng — hoàn tất")) }
        // Any other served delivery moves to OUT_FOR_DELIVERY first, after which the earlier
        // branch offers completion.
        d.status == "SERVED" && d.type == "DELIVERY" -> Button(
            onClick = { vm.kitchenAdvance(d.id, "OUT_FOR_DELIVERY") },
            modifier = Modifier.fillMaxWidth().height(48.dp),
            enabled = !state.busy,
        ) { Text(tr("Đang giao")) }
        // Served with a positive total and nothing left due: the order can be completed.
        d.status == "SERVED" && hasPayments -> OutlinedButton(
            onClick = { vm.kitchenAdvance(d.id, "COMPLETED") },
            modifier = Modifier.fillMaxWidth().height(48.dp),
            enabled = !state.busy,
        ) { Text(tr("Hoàn tất")) }
    }

    if (rejecting) {
        // Remembered inside the if block, so code and note are forgotten when the dialog closes
        // and start again from TOO_BUSY and an empty note on reopening.
        var code by remember { mutableStateOf("TOO_BUSY") }
        var note by remember { mutableStateOf("") }
        FormSheet(
            onDismiss = { rejecting = false },
            title = { Text(tr("Từ chối đơn {0}?", d.publicId)) },
            content = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Chips act as a single choice: exactly one is selected, the one whose code
                    // equals the current selection.
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        REJECT_REASONS.forEach { (c, label) ->
                            FilterChip(selected = code == c, onClick = { code = c }, label = { Text(label) })
                        }
                    }
                    // Input past 300 characters is cut, e.g. a 350-character paste keeps its first
                    // 300.
                    OutlinedTextField(
                        value = note, onValueChange = { note = it.take(300) },
                        label = { Text(tr("Ghi chú (tuỳ chọn)")) }, modifier = Modifier.fillMaxWidth(),
                        singleLine = true,
                    )
                    // Shown whenever the order has any payment recorded, warning that rejecting
                    // leads into refunding.
                    if (d.payments.isNotEmpty()) {
                        Text(tr("Khách đã trả — sau khi từ chối sẽ mở phần hoàn tiền."),
                            color = MaterialTheme.colorScheme.error)
                    }
                }
            },
            confirm = {
                Button(onClick = { vm.rejectOrder(d.id, code, note); rejecting = false }) {
                    Text(tr("Xác nhận từ chối"))
                }
            },
            dismiss = { TextButton(onClick = { rejecting = false }) { Text(tr("Đóng")) } },
        )
    }
}

/** Fulfilment details for an order: ready time, appointment, contact, address and pay-later method. */
@Composable
fun FulfilmentInfo(d: OrderDetailDto) {
    val f = d.fulfilment
    // Lines are added in a fixed order and each one is skipped when its data is missing, so the
    // list can be empty.
    val lines = buildList {
        d.estimatedReadyAt?.let { add(tr("Bếp dự kiến xong lúc {0}", time(it))) }
        f?.at?.let { add(tr("Hẹn lúc {0}", pragueDateTime(it))) }
        // Contact name and phone fall back to the customer's own fields; if only a phone is known
        // the line is just the formatted phone, and with neither no line is added.
        listOfNotNull(
            f?.contactName ?: d.customerName,
            (f?.contactPhone ?: d.customerPhone)?.let(::formatPhone),
        ).takeIf { it.isNotEmpty() }?.let { add(it.joinToString(" · ")) }
        // Blank address parts are dropped before joining; an address with every part blank adds no
        // line.
        f?.address?.let { a ->
            listOfNotNull(a.line1, a.line2, a.zip, a.city).filter { it.isNotBlank() }
                .takeIf { it.isNotEmpty() }?.let { add(it.joinToString(", ")) }
        }
        f?.payLaterMethod?.let { add(tr("Trả khi giao · {0}", methodLabel(it))) }
    }
    // Each line becomes its own muted Text; an empty list renders nothing.
    lines.forEach { Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant) }
}

@Composable
fun OnlinePausedChip() {
    // A corner size of 50 percent makes the surface a pill; its content is the
    // OnlineSuspendedLabel composable.
    Surface(
        shape = RoundedCornerShape(50),
        color = Fire.EmphasisSoft,
        contentColor = Fire.Destructive,
        content = OnlineSuspendedLabel,
    )
}

@Composable
fun NotificationBell(state: PosState, vm: PosViewModel) {
    var open by remember { mutableStateOf(false) }
    // The badge count is the size of the whole notifications list in state, with no filtering
    // here.
    val unread = state.notifications.size
    IconButton(onClick = { open = true }) {
        // The badge is drawn only for a positive count, so zero leaves a bare bell.
        BadgedBox(badge = { if (unread > 0) Badge { Text("$unread") } }) {
            Icon(Icons.Filled.Notifications, null)
        }
    }
    if (open) {
        FormSheet(
            onDismiss = { open = false },
            title = { },
            content = {
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    if (unread == 0) {
                        Text(tr("Không có thông báo mới."), color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                    state.notifications.forEach { n ->
                        val (title, sub) = notificationText(n)
                        // Each row keeps at least 48dp of height as a touch target, and a tap
                        // closes the sheet before handing the notification to the view model.
                        Column(
                            Modifier.fillMaxWidth().heightIn(min = 48.dp)
                                .clickable { open = false; vm.openNotification(n) }
                                .padding(vertical = 8.dp),
                        ) {
                            // The title takes the remaining width, so the time stays right-aligned
                            // on the same row.
                            Row(verticalAlignment = Alignment.Top) {
                                Text(title, modifier = Modifier.weight(1f), fontWeight = FontWeight.SemiBold)
                                Text(
                                    time(n.createdAt),
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    style = MaterialTheme.typography.bodySmall,
                                )
                            }
                            Text(
                                sub, color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                        HorizontalDivider()
                    }
                }
            },
            confirm = {
                if (unread > 0) {
                    // Shown only when there are notifications; it marks them all read and closes
                    // the sheet in one tap.
                    TextButton(onClick = { vm.readAllNotifications(); open = false }) {
                        Text(tr("Đánh dấu đã đọc"))
                    }
                }
            },
            dismiss = { TextButton(onClick = { open = false }) { Text(tr("Đóng")) } },
        )
    }
}
