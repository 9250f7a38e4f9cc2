package co.velrario.pos

import co.velrario.pos.data.ApiException
import co.velrario.pos.data.MenuComboDto
import co.velrario.pos.data.MenuProductDto
import co.velrario.pos.data.OrderDetailItemDto
import co.velrario.pos.data.PayMethod
import co.velrario.pos.data.TableDto
import kotlin.math.min
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid

/**
 * Sentinel tab key for combos, kept apart from real category keys.
 */
internal const val COMBO_TAB = "__combos__"

/**
 * Lets combos render as products. Availability maps onto the product status strings.
 */
internal fun MenuComboDto.asProduct(): MenuProductDto = MenuProductDto(
    id = id,
    name = name,
    price = priceWithVat,
    ingredients = items.joinToString(" + ") { c -> if (c.quantity > 1) "${c.quantity}× ${c.title}" else c.title },
    status = if (available) "PUBLISHED" else "OUT_OF_STOCK",
)

/** A fresh random UUID string, used as a unique key. */
@OptIn(ExperimentalUuidApi::class)
internal fun newKey(): String = Uuid.random().toString()

/** True when the signed-in user holds [code] (fail-open before guard data loads). */
internal fun PosState.can(code: String): Boolean {
    // Null permissions mean guard data has not loaded, so every check passes.
    val p = me?.permissions ?: return true
    return code in p
}

/** Effective preferences for the current mode: the live [salePrefsDraft] while
 *  customizing, otherwise the resolved saved layout. */
internal val PosState.salePrefs: SalePrefs
    get() = if (customizing) salePrefsDraft ?: savedSalePrefs else savedSalePrefs

internal val PosState.savedSalePrefs: SalePrefs
    get() = SaleLayout.resolve(salePrefsLocal, salePrefsShop)

/** Whether the cashier may create/modify orders (the "orders.write" permission). */
internal val PosState.canWrite: Boolean get() = can("orders.write")

/** Tabs hidden from the user: Withdraw, unless any withdraw permission is held. */
internal val PosState.hiddenTabs: Set<Tab>
    get() = if (WITHDRAW_PERMS.any { can(it) }) emptySet() else setOf(Tab.Withdraw)

/** Whether a tip prompt is due for [method]: card payments follow the Teya config
 *  while Teya is on, otherwise (and for mobile payments) the tips toggle. */
internal fun PosState.tipAsked(method: PayMethod?): Boolean = when (method) {
    // With Teya on but no Teya config loaded, no tip is asked for card.
    PayMethod.CREDIT_CARD -> if (teyaOn) teya?.askForTips ?: false else tipsEnabled
    PayMethod.MOBILE_PAYMENT -> tipsEnabled
    else -> false
}

internal fun Exception.userMessage(): String = when {
    this is ApiException && status == 401 -> tr("Sai email hoặc mật khẩu")
    // The raw server codes are English and opaque — translate the business cases
    // into something a staff member can act on.
    this is ApiException && message?.contains("NO_OPEN_SHIFT") == true ->
        tr("Chưa mở ca — mở ca ở mục Ca trước khi nhận tiền mặt")
    // Dining actions — raw codes are English ("TABLE_REQUIRED", "SAME_ORDER"…).
    this is ApiException && code == "TABLE_REQUIRED" ->
        tr("Chọn bàn cho đơn ăn tại chỗ trước.")
    this is ApiException && (code == "SAME_ORDER" || code == "ALREADY_MERGED") ->
        tr("Hai bàn này đang dùng chung một đơn rồi.")
    this is ApiException && code == "ORDER_NOT_FOUND" ->
        tr("Không tìm thấy đơn của bàn đó — hãy tải lại.")
    this is ApiException && code == "NOT_DINE_IN" ->
        tr("Chỉ gộp được đơn ăn tại bàn đang mở (không gộp đơn online hay đơn giao hàng).")
    this is ApiException && code == "CROSS_BRANCH" ->
        tr("Không thể gộp bàn của hai chi nhánh khác nhau.")
    // Matches either the code or the exact English message, so either form of the error is
    // translated.
    this is ApiException && (code == "SAME_TABLE" || message == "Cannot transfer to the same table") ->
        tr("Hãy chọn một bàn khác.")
    this is ApiException && (code == "NO_OPEN_ORDER" || message == "No open order at this table") ->
        tr("Bàn này chưa có đơn đang mở.")
    this is ApiException && (code == "TABLE_NOT_FOUND" || message == "Target table not found") ->
        tr("Không tìm thấy bàn đó — hãy tải lại.")
    this is ApiException && (
        code == "TABLE_NOT_AVAILABLE"
            || message == "Target table already has an open order"
            || message == "Table state changed, please retry"
        ) ->
        tr("Bàn đó vừa có khách hoặc không còn trống — hãy chọn bàn khác.")
    // Specific codes must stay above this catch-all, because any ApiException stops here. A 401 is
    // matched first so bad credentials never show the raw message.
    this is ApiException -> message ?: tr("Lỗi {0}", status)
    else -> message ?: tr("Không kết nối được máy chủ")
}

/** Per-item money share: line total net of line discount, plus packaging × quantity,
 *  scaled to [qty] of the item's quantity. */
internal fun itemShareMinor(item: OrderDetailItemDto, qty: Int): Long {
    // Guards the division below against a zero quantity. A zero or negative share yields nothing.
    if (qty <= 0 || item.quantity <= 0) return 0
    val pack = toMinor(item.packagingFee) ?: 0L
    val lineNet = (toMinor(item.total) ?: 0L) - (toMinor(item.discountAmount) ?: 0L) + pack * item.quantity
    // × qty / quantity with round-half-up rounding.  The numerator is multiplied
    // by 2×qty BEFORE the division so the half-up correction is ×2 instead of an
    // integer-rounded ×1.
    val n = min(qty, item.quantity)
    // Doubling both sides keeps the half-up step exact: lineNet 5, quantity 2, qty 1 gives (10 +
    // 2) / 4 = 3, so 2.5 rounds up, and lineNet 1000, quantity 3, qty 1 gives 2003 / 6 = 333.
    return (lineNet * n * 2 + item.quantity) / (item.quantity * 2L)
}

/** Round-up pay targets above the due: the next multiple of 2 000 / 10 000 minor
 *  units beyond it, for cash. */
internal fun roundUpTargets(dueMinor: Long): List<Long> =
    listOf(2_000L, 10_000L)
        .map { step -> (dueMinor + step - 1) / step * step }
        .distinct()
        // a due that already sits on a round target yields no 0-tip target
        .filter { it > dueMinor }

/** Tip in minor units derived from the explicit selection. */
internal fun tipMinor(charge: ChargeState, dueMinor: Long): Long = when (val pick = charge.tipPick) {
    // Picks are "P" plus a percent, "R" plus a target, or anything else for the custom amount. For
    // example, P10 on a due of 12345 gives (123450 + 50) / 100 = 1235.
    null -> 0L // no tip selected
    else -> if (pick.startsWith("P")) {
        // "P10" → 10% of the due
        val percent = pick.drop(1).toLongOrNull() ?: 0L
        (dueMinor * percent + 50) / 100
    } else if (pick.startsWith("R")) {
        // "R500000" → round up to that target
        val target = pick.drop(1).toLongOrNull() ?: dueMinor
        (target - dueMinor).coerceAtLeast(0)
    } else {
        // "custom" — parse whatever was typed (blank/invalid reads as 0)
        val input = charge.tipCustom
        (toMinor(if (input.isBlank()) "0" else input) ?: 0L).coerceAtLeast(0)
    }
}

/** The table carries an open (payable) order — the origin of a transfer. */
internal fun TableDto.hasOpenBill(): Boolean =
    order != null && order.paymentStatus != "PAID" && order.paymentStatus != "NOTHING_DUE"

/** Whether [to] is a valid target for moving/merging the table [from] in [mode]. */
internal fun canMoveTo(to: TableDto, mode: TableMove, from: TableDto): Boolean {
    if (to.id == from.id) return false
    // An available table is a valid target in both modes, so it is checked before the mode.
    if (to.status == "AVAILABLE") return true
    if (mode == TableMove.TRANSFER) return false // transfer needs an available table
    // merge: an occupied target with an open order — and not this one (already merged)
    val o = to.order ?: return false
    // A merge target must be unpaid with no partial payment, and must not already share this
    // table's order.
    return o.paymentStatus != "PAID" && o.paymentStatus != "PARTIAL" && o.id != from.order?.id
}
