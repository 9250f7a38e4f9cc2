/*
 * Builds the Tables, Orders and Parked screens of the point-of-sale app from a PosState snapshot
 * and sends every tap to PosViewModel, which owns all changes. Each screen reads its own slice of
 * state (tables and table moves, order history, parked orders). Each one also draws
 * OrderDetailSheet over itself whenever state.detail is set, and that sheet owns the per-order
 * actions and confirmations. Small maps and helpers turn server enum keys into translated labels
 * and pill colours, falling back to the raw key for values they don't know. Loading decides
 * between a spinner, an empty message and the real content.
 */
package co.velrario.pos

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CallMerge
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.SwapHoriz
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedIconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import co.velrario.pos.data.OrderDetailDto
import co.velrario.pos.data.OrderListItemDto
import co.velrario.pos.data.TableDto

/**
 * Payment-status keys to labels; PayPill shows the raw key for any status not listed here.
 */
private val PAY_LABEL = mapOf(
    "UNPAID" to "Chưa trả",
    "PARTIAL" to "Trả một phần",
    "PAID" to "Đã trả",
    "NOTHING_DUE" to "Không cần trả",
)

/** Server enum keys mapped to Vietnamese labels, translated through tr(). */
private val STATUS_LABEL = mapOf(
    "PARKED" to "Đang giữ", "AWAITING_ACCEPT" to "Chờ nhận",
    "PENDING" to "Chờ bếp", "PREPARING" to "Đang làm", "READY" to "Xong",
    "SERVED" to "Đã phục vụ", "OUT_FOR_DELIVERY" to "Đang giao", "COMPLETED" to "Hoàn tất",
    "CANCELLED" to "Đã huỷ", "CANCELED" to "Đã huỷ", "REJECTED" to "Từ chối",
    "REFUNDED" to "Đã hoàn tiền",
)

/**
 * Order-type keys only; typeLabel returns null for anything else so the caller picks its own
 * fallback.
 */
private val TYPE_LABEL_VI = mapOf(
    "DINE_IN" to "Tại chỗ", "TAKEAWAY" to "Mang đi", "DELIVERY" to "Giao hàng",
)

/**
 * Border colour for tiles that are valid targets while a pick is in progress (pickable == true in
 * TableTile).
 */
private val PICK_RING = Fire.Info

/** The time part of the Prague-local date-time. */
fun time(iso: String): String = pragueDateTime(iso).substringAfter(' ')

/**
 * The translated label when the server sends a known enum key, else the raw
 * value.
 */
fun statusLabel(status: String): String = STATUS_LABEL[status]?.tr() ?: status

/**
 * Null rather than the raw key, unlike statusLabel; OrderRow falls back to o.type itself.
 */
fun typeLabel(type: String): String? = TYPE_LABEL_VI[type]?.tr()

/**
 * RoundedCornerShape(50) is a percentage, so the ends are fully round whatever the text length.
 */
@Composable
private fun Pill(text: String, bg: Color, fg: Color) {
    Surface(shape = RoundedCornerShape(50), color = bg, contentColor = fg) {
        Text(
            text,
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp),
            style = MaterialTheme.typography.labelMedium,
        )
    }
}

/**
 * Background and foreground colours chosen from the payment key; UNPAID and any unknown key share
 * the emphasis pair.
 */
@Composable
fun PayPill(status: String) {
    // first is the background, second the content colour passed to Pill.
    val c = when (status) {
        "PAID", "NOTHING_DUE" -> Fire.SuccessSoft to Fire.Success
        "PARTIAL" -> Fire.WarningSoft to Fire.Warning
        else -> Fire.EmphasisSoft to Fire.EmphasisHover
    }
    Pill(PAY_LABEL[status]?.tr() ?: status, c.first, c.second)
}

/** Spinner while loading with nothing to show, message pane when empty. */
@Composable
private fun Loading(loading: Boolean, empty: Boolean, emptyText: String, content: @Composable () -> Unit) {
    // Branch order matters: the spinner needs both loading and empty, so a refresh over existing
    // rows keeps the rows on screen (loading=true, empty=false goes to content), and empty without
    // loading shows emptyText.
    when {
        loading && empty -> Box(Modifier.fillMaxSize(), Alignment.Center) { CircularProgressIndicator() }
        empty -> Box(Modifier.fillMaxSize().padding(24.dp), Alignment.Center) {
            Text(
                emptyText, color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
            )
        }
        else -> content()
    }
}

// MARK: - Tables

@Composable
fun TablesScreen(state: PosState, model: PosViewModel) {
    val currency = state.currency
    val tableMove = state.tableMove
    // Groups tables by zone, with a null zone becoming "", then sorts so the unnamed group comes
    // last (false sorts before true) and named zones go alphabetically, tables by name inside
    // each. Example: zones Terrace, null, Bar give Bar, Terrace, "". Recomputed only when
    // state.tables changes.
    val zones = remember(state.tables) {
        state.tables.groupBy { it.zone ?: "" }.toList()
            .sortedWith(compareBy({ it.first.isEmpty() }, { it.first }))
            .map { it.first to it.second.sortedBy { t -> t.name } }
    }
    // Null means every zone is shown.
    var zone by remember { mutableStateOf<String?>(null) }
    // Clears a selected zone that vanished after a table refresh; the write during composition
    // causes one more recomposition with zone = null.
    if (zone != null && zones.none { it.first == zone }) zone = null
    // Table whose party sheet is open; handed to each grid item so a tile can set it.
    val partyFor = remember { mutableStateOf<TableDto?>(null) }

    Column(Modifier.fillMaxSize()) {
        // The move banner and the arrivals strip never show together; arrivals are hidden while a
        // move is in progress.
        if (tableMove != null) TableMoveBanner(tableMove) { model.cancelTableMove() }
        if (tableMove == null && state.arrivals.isNotEmpty()) {
            ArrivalsStrip(state, model)
        }
        // The sheet's dismiss callback clears partyFor, which removes it on the next composition.
        partyFor.value?.let { t ->
            PartySheet(t, model) { partyFor.value = null }
        }
        // Success banner for state.tablesInfo, shown whenever that message is non-null.
        state.tablesInfo?.let { info ->
            Surface(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp),
                shape = RoundedCornerShape(12.dp),
                color = Fire.SuccessSoft, contentColor = Fire.Success) {
                Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Outlined.CheckCircle, null, Modifier.size(20.dp))
                    Text("  $info", fontWeight = FontWeight.SemiBold)
                }
            }
        }
        // Zone chips appear only with two or more zones; a single zone needs no filter.
        if (zones.size > 1) {
            LazyRow(Modifier.padding(horizontal = 12.dp, vertical = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                item {
                    FilterChip(
                        selected = zone == null,
                        onClick = { zone = null },
                        label = { Text("Tất cả".tr()) },
                        colors = FilterChipDefaults.filterChipColors(
                            selectedContainerColor = Fire.EmphasisSoft,
                            selectedLabelColor = Fire.Emphasis,
                        ))
                }
                // One chip per zone, including the "" group, whose label comes from
                // TablesScreenZoneLabel like the grid headers.
                items(zones.map { it.first }) { name ->
                    FilterChip(
                        selected = zone == name,
                        onClick = { zone = name },
                        label = { TablesScreenZoneLabel(name)() },
                        colors = FilterChipDefaults.filterChipColors(
                            selectedContainerColor = Fire.EmphasisSoft,
                            selectedLabelColor = Fire.Emphasis,
                        ))
                }
            }
        }

        // Spinner only while loading with no tables at all; an empty loaded list shows the Admin
        // hint.
        Loading(state.tablesLoading, state.tables.isEmpty(),
            "Chưa có bàn. Thêm bàn trong Admin → Bàn.".tr()) {
            // Adaptive fits as many columns at least 140 dp wide as the width allows and stretches
            // them to fill.
            LazyVerticalGrid(
                columns = GridCells.Adaptive(140.dp),
                modifier = Modifier.fillMaxSize().padding(12.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Builds one flat grid of headers and tiles; return@forEach skips zones outside
                // the selected filter, like continue.
                zones.forEach { (name, tables) ->
                    if (zone != null && name != zone) return@forEach
                    // Headers span the full row and appear only in the all-zones view with several
                    // zones, where they separate groups.
                    if (zone == null && zones.size > 1) {
                        item(span = { GridItemSpan(maxLineSpan) }) {
                            ProvideTextStyle(MaterialTheme.typography.titleSmall.copy(color = Fire.TextSecondary)) {
                                TablesScreenZoneLabel(name)()
                            }
                        }
                    }
                    // Keys are table ids, shared by all zones in one grid, so they must be unique
                    // across zones; item state then follows a table when the order changes.
                    items(tables.size, key = { tables[it].id }) { i ->
                        TablesGridItemContent(tables, tableMove, currency, state, model, partyFor, this, i)
                    }
                }
            }
        }
    }
    // Drawn outside the Column so the detail sheet sits over the whole screen whenever
    // state.detail is set.
    state.detail?.let { d -> OrderDetailSheet(d, state, model) }
}

@Composable
private fun TableMoveBanner(move: TableMoveStart, onCancel: () -> Unit) {
    // Any mode other than TRANSFER is treated as a merge for the icon, title and hint.
    val transfer = move.mode == TableMove.TRANSFER
    Surface(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp),
        shape = RoundedCornerShape(14.dp),
        color = MaterialTheme.colorScheme.primaryContainer,
        border = BorderStroke(2.dp, MaterialTheme.colorScheme.primary)) {
        Row(Modifier.padding(start = 12.dp, top = 8.dp, bottom = 8.dp),
            verticalAlignment = Alignment.CenterVertically) {
            Icon(if (transfer) Icons.Outlined.SwapHoriz else Icons.Outlined.CallMerge,
                null, tint = MaterialTheme.colorScheme.primary)
            Column(Modifier.weight(1f).padding(horizontal = 10.dp)) {
                Text("${if (transfer) "Chuyển đơn".tr() else "Gộp bàn".tr()} · " +
                    "Từ {0}".tr(move.from.name),
                    style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold)
                Text(
                    when {
                        !transfer -> "Chạm bàn trống để ngồi ghép cả hai, hoặc bàn đang có khách và chưa thanh toán để gộp chung một hoá đơn. Không thể hoàn tác.".tr()
                        // A transfer from a table whose order is merged with others moves only
                        // this table; otherwise the whole order moves.
                        move.from.order?.mergedWith?.isNotEmpty() == true ->
                            "Chọn bàn để chuyển riêng bàn này — các bàn gộp khác của đơn vẫn giữ nguyên.".tr()
                        else -> "Chọn bàn để chuyển toàn bộ đơn.".tr()
                    },
                    style = MaterialTheme.typography.bodySmall)
            }
            // Close icon calls onCancel, which TablesScreen wires to model.cancelTableMove.
            IconButton(onCancel) { Icon(Icons.Outlined.Close, null) }
        }
    }
}

/**
 * Colours and label come from the first matching case: paid or nothing-due order, any other order,
 * RESERVED, UNAVAILABLE, then free. A table with an order therefore never shows as reserved or
 * unavailable.
 */
@Composable
internal fun TableTile(
    dto: TableDto,
    currency: String,
    pickable: Boolean? = null,
    selected: Boolean = false,
    enabled: Boolean = true,
    onMove: ((TableMove) -> Unit)? = null,
    onAction: (() -> Unit)? = null,
    onClick: () -> Unit,
) {
    val o = dto.order
    val (bg, fg, label) = when {
        o != null && (o.paymentStatus == "PAID" || o.paymentStatus == "NOTHING_DUE") ->
            Triple(Fire.SuccessSoft, Fire.Success, "Đã trả".tr())
        o != null -> Triple(Fire.EmphasisSoft, Fire.Emphasis, "Có khách".tr())
        dto.status == "RESERVED" -> Triple(Fire.InfoSoft, Fire.Info, "Đặt trước".tr())
        dto.status == "UNAVAILABLE" ->
            Triple(Fire.Sunken, Fire.TextSecondary, "Không dùng".tr())
        else -> Triple(Color.White, Fire.Border, "Trống".tr())
    }
    // Only occupied and reserved tiles use the status colour for text; free and unavailable tiles
    // use onSurfaceVariant.
    val textColor = if (o == null && dto.status != "RESERVED") MaterialTheme.colorScheme.onSurfaceVariant
        else fg
    // Pick targets get the pick ring; tiles that can't be picked are faded
    // and not tappable.
    val ring = PICK_RING
    // Pickable outranks selected, both drawn at 4 dp; otherwise occupied tiles get a 2 dp border
    // in the status colour and the rest 1 dp.
    val stroke = when {
        pickable == true -> BorderStroke(4.dp, ring)
        selected -> BorderStroke(4.dp, MaterialTheme.colorScheme.primary)
        else -> BorderStroke(if (o != null) 2.dp else 1.dp, fg)
    }
    // A null pickable means any table except UNAVAILABLE can be tapped; a non-null pickable
    // decides alone, so an unavailable table can still be picked. enabled = false blocks every
    // tap.
    val tappable = enabled && (pickable ?: (dto.status != "UNAVAILABLE"))
    // Faded to 40% only when explicitly not pickable and not the selected tile.
    Surface(
        Modifier
            .heightIn(min = 104.dp)
            .alpha(if (pickable == false && !selected) 0.4f else 1f)
            .clickable(enabled = tappable, onClick = onClick),
        shape = RoundedCornerShape(14.dp),
        color = bg,
        border = stroke,
    ) {
        // The tile's body reads the move and party actions: name, guests, status, bill, actions.
        TableTileContent(label, textColor, o, currency, dto, onMove, onAction, enabled)()
    }
}

/**
 * Fixed 48 dp button; label is used only as the icon's content description.
 */
@Composable
internal fun MoveButton(icon: ImageVector, label: String, enabled: Boolean, onClick: () -> Unit) {
    OutlinedIconButton(onClick, Modifier.size(48.dp), enabled = enabled) {
        Icon(icon, label)
    }
}

/** Cancelled and rejected orders. */
fun isDeadOrder(status: String): Boolean =
    status == "CANCELED" || status == "CANCELLED" || status == "REJECTED"

/** Status pill for a dead order, shown instead of the payment pill. */
@Composable
internal fun DeadPill(status: String) {
    // Uses statusLabel, so an unknown dead status shows its raw key.
    Pill(
        statusLabel(status),
        Fire.Sunken, MaterialTheme.colorScheme.onSurfaceVariant,
    )
}

// MARK: - Orders

@Composable
fun OrdersScreen(state: PosState, model: PosViewModel) {
    // History slice of state: query, range, status filter, items, total, stats and loading.
    val h = state.history
    // Local copy seeded once from h.query so the field updates on every keystroke; later changes
    // to h.query do not reset it.
    var query by remember { mutableStateOf(h.query) }

    // Runs each time the screen enters composition: a first visit with no items searches, later
    // visits refresh what is loaded.
    LaunchedEffect(Unit) {
        if (h.items.isEmpty()) model.searchOrders() else model.refreshHistory()
    }

    Column(Modifier.fillMaxSize()) {
        // Each keystroke both updates the field and calls searchOrders with the new text.
        OutlinedTextField(
            query,
            { query = it; model.searchOrders(query = it) },
            modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp),
            label = { Text("Tìm mã đơn, bàn, khách".tr()) },
            singleLine = true)
        // Date shortcuts.
        LazyRow(Modifier.padding(horizontal = 12.dp, vertical = 6.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Range keys are sent to searchOrders; a chip is selected when h.range equals its key.
            items(listOf("SHIFT" to "Ca này".tr(), "TODAY" to "Hôm nay".tr(), "WEEK" to "7 ngày".tr(), "ALL" to "Tất cả".tr())) { (k, l) ->
                FilterChip(
                    h.range == k, { model.searchOrders(range = k) }, label = { Text(l) },
                    colors = FilterChipDefaults.filterChipColors(
                        selectedContainerColor = Fire.EmphasisSoft, selectedLabelColor = Fire.Emphasis))
            }
        }
        LazyRow(Modifier.padding(horizontal = 12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // One chip per OrderFilter entry, selected by comparing its apiStatus with h.status.
            items(OrderFilter.entries) { f ->
                FilterChip(
                    h.status == f.apiStatus, { model.searchOrders(status = f.apiStatus) }, label = { Text(f.label) },
                    colors = FilterChipDefaults.filterChipColors(
                        selectedContainerColor = Fire.EmphasisSoft, selectedLabelColor = Fire.Emphasis))
            }
        }
        // Order count, gross and refunds on one line, shown only when the server sent stats.
        h.stats?.let { st ->
            Text(
                listOf(
                    "{0} đơn".tr(st.orders),
                    "Doanh thu {0}".tr(formatMoney(st.gross, state.currency)),
                    "Đã hoàn {0}".tr(formatMoney(st.refunds, state.currency)),
                ).joinToString(" · "),
                modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall)
        }

        // The spinner needs both loading and no items, so a refresh keeps the current list
        // visible.
        Loading(h.loading && h.items.isEmpty(), h.items.isEmpty(), "Không có đơn nào".tr()) {
            LazyColumn(Modifier.fillMaxSize().padding(horizontal = 12.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)) {
                items(h.items, key = { it.id }) { o ->
                    OrderRow(o, state.currency) { model.showDetail(o.id) }
                }
                // Load-more button while fewer rows are loaded than the total; e.g. 50 of 120
                // shows it, and a tap asks for the next page with more = true.
                if (h.items.size < h.total) {
                    item {
                        TextButton({ model.searchOrders(more = true) }, Modifier.fillMaxWidth()) {
                            Text("Xem thêm".tr())
                        }
                    }
                }
                // Trailing gap after the last row or the load-more button.
                item { Spacer(Modifier.height(12.dp)) }
            }
        }
    }

    // Detail sheet for the order tapped in the list.
    state.detail?.let { d ->
        OrderDetailSheet(d, state, model)
    }
}

@Composable
internal fun OrderRow(
    o: OrderListItemDto, currency: String, onClick: () -> Unit,
) {
    Surface(Modifier.fillMaxWidth().clickable(onClick = onClick),
        shape = RoundedCornerShape(12.dp),
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant)) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Order number (with call number) followed by one pill: the dead pill for
                    // cancelled or rejected orders, else payment status.
                    Text(orderNumberWithCall(o.publicId, o.callNumber), fontWeight = FontWeight.Bold)
                    if (isDeadOrder(o.status)) {
                        // One dead pill instead of "Đã huỷ + Chưa trả".
                        DeadPill(o.status)
                    } else {
                        PayPill(o.paymentStatus)
                    }
                }
                // listOfNotNull drops missing parts; a takeaway with no table or customer reads as
                // time · type · status · item count.
                Text(listOfNotNull(
                    time(o.createdAt),
                    // A tabled order speaks the table; type is the fallback.
                    (o.tableName?.let { "Bàn {0}".tr(it) })
                        ?: (typeLabel(o.type) ?: o.type),
                    o.customerName,
                    // The dead pill already shows the status of a dead order.
                    if (isDeadOrder(o.status)) null else statusLabel(o.status),
                    "{0} món".tr(o.itemCount),
                ).joinToString(" · "),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1, overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.bodySmall)
            }
            // Order total, right-aligned by the weighted column before it.
            Text(formatMoney(o.total, currency), fontWeight = FontWeight.SemiBold)
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun OrderDetailSheet(d: OrderDetailDto, state: PosState, model: PosViewModel) {
    val currency = state.currency
    // Id of the order waiting for a cancel confirmation.
    var asking by remember(d.id) { mutableStateOf<String?>(null) }
    // Also counts REFUNDED as not live, unlike isDeadOrder, so a refunded order gets DeadPill here
    // and loses the open, cancel and undo actions.
    val live = d.status !in setOf("CANCELLED", "CANCELED", "REJECTED", "REFUNDED")
    // Due amount in minor units; it is converted with fromMinor only for display.
    val owing = d.dueMinor > 0L
    val refundable = refundableMinor(d)
    // Keyed on d.id like asking, so switching to another order resets the open undo and cancel
    // prompts.
    var undoing by remember(d.id) { mutableStateOf(false) }

    // Dismissing the sheet calls model.closeDetail, which clears state.detail and removes the
    // sheet.
    ModalBottomSheet(
        onDismissRequest = model::closeDetail,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = MaterialTheme.colorScheme.surface,
    ) {
        Column(
            Modifier.fillMaxWidth().padding(horizontal = 16.dp).padding(bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(d.publicId, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                if (live) Pill(statusLabel(d.status), Fire.InfoSoft, Fire.Info) else DeadPill(d.status)
            }
            if (owing) {
                Text(formatMoney(d.dueMinor.fromMinor(), currency), color = Fire.Warning, fontWeight = FontWeight.SemiBold)
            }
            FulfilmentInfo(d)
            KitchenActions(d, state, model)
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // A live order can be loaded into the till, or straight into the charge while due.
                if (live) OutlinedButton({ model.closeDetail(); model.openOrder(d.id) }) { IText("Mở đơn") }
                // Shown only while money is still due; like Mode đơn it closes the detail before
                // opening the order, here with charge = true.
                if (live && owing) Button({ model.closeDetail(); model.openOrder(d.id, charge = true) }) { IText("Thanh toán") }
                // The refund button depends only on refundableMinor, so it can appear on orders
                // that are no longer live.
                if (refundable > 0L) {
                    OutlinedButton({ model.startRefund(d) }) { Text("Hoàn tiền".tr()) }
                }
                // Kitchen ticket reprint for live orders other than parked ones.
                if (live && d.status != "PARKED") OutlinedButton({ model.reprintKitchen(d.id) }) { Text("Phiếu bếp".tr()) }
                // The receipt can be reprinted only once a tender exists and nothing is left due.
                if (d.hasTender && !owing) OutlinedButton({ model.reprint(d.id) }) { Text("In lại hoá đơn".tr()) }
                // Parked orders can be discarded; the sheet is closed before discardHeld runs.
                if (d.status == "PARKED") OutlinedButton({ model.closeDetail(); model.discardHeld(d) }, content = AppLambda4.lambda)
                if (live) {
                    // Payment undo appears only when canUndoPayment allows it; the cancel button
                    // is offered for every live order.
                    if (canUndoPayment(d)) OutlinedButton({ undoing = true }) { Text("Hoàn tác thanh toán".tr()) }
                    OutlinedButton({ asking = d.id }) { Text("Huỷ đơn".tr()) }
                }
            }
        }
    }

    // RefundSheet shows only when the refund in progress belongs to this order.
    if (state.refund?.orderId == d.id) {
        RefundSheet(d, state, model)
    }
    if (undoing) {
        UndoPaymentSheet(d, state, model) { undoing = false }
    }
    // Cancel confirmation while asking holds an id; the reason starts empty for each id and is
    // sent as typed, then asking is cleared to close the form.
    asking?.let { id ->
        var reason by remember(id) { mutableStateOf("") }
        // Arguments, by position: dismiss action, title, body with the reason field, confirm
        // button, close button.
        FormSheet(
            { asking = null },
            { Text("Huỷ đơn {0}?".tr(d.publicId)) },
            {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(
                        reason, { reason = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("Lý do".tr()) },
                        singleLine = true)
                }
            },
            {
                TextButton({ model.cancelOrder(d.id, reason); asking = null }) {
                    Text("Huỷ đơn".tr())
                }
            },
            {
                TextButton({ asking = null }) { Text("Đóng".tr()) }
            },
        )
    }
}

/**
 * Both card kinds share one label; unknown methods show their raw key.
 */
fun methodLabel(m: String) = when (m) {
    "CASH" -> "Tiền mặt".tr()
    "MOBILE_PAYMENT" -> "QR / ví".tr()
    "DEBIT_CARD", "CREDIT_CARD" -> "Thẻ".tr()
    else -> m
}

// MARK: - Parked

@Composable
fun ParkedScreen(state: PosState, model: PosViewModel) {
    // Parked orders are filtered here from state.orders; the spinner shows only while loading with
    // none parked.
    val parked = state.orders.filter { it.status == "PARKED" }
    Loading(state.ordersLoading, parked.isEmpty(),
        "Không có đơn đang giữ.\nBấm \"Lưu chờ\" ở đơn mới để giữ lại một đơn.".tr()) {
        LazyColumn(Modifier.fillMaxSize().padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Rows open the same detail sheet used by the Orders screen.
            items(parked, key = { it.id }) { o ->
                OrderRow(o, state.currency) { model.showDetail(o.id) }
            }
        }
    }
    // Detail sheet for a tapped parked order, where it can be opened or discarded.
    state.detail?.let { d -> OrderDetailSheet(d, state, model) }
}
