// Stand-in for the POS backend, which cannot be had here: orders. Lines are priced from the menu
// (options included), discounts and VAT are worked out per rate, payments and refunds are recorded
// against the open shift, and the kitchen status moves one step per call.
package co.velrario.pos.stub

import co.velrario.pos.PrintLineDto
import co.velrario.pos.ReceiptLinesDto
import co.velrario.pos.cashDueMinor
import co.velrario.pos.data.AppendOrderItemsInput
import co.velrario.pos.data.CancelOrderInput
import co.velrario.pos.data.CreateOrderInput
import co.velrario.pos.data.EmailReceiptInput
import co.velrario.pos.data.EmailReceiptResultDto
import co.velrario.pos.data.FulfilmentInput
import co.velrario.pos.data.OrderDetailDto
import co.velrario.pos.data.OrderDetailItemDto
import co.velrario.pos.data.OrderDetailPaymentDto
import co.velrario.pos.data.OrderDiscountDto
import co.velrario.pos.data.OrderDiscountInput
import co.velrario.pos.data.OrderDto
import co.velrario.pos.data.OrderFulfilmentDto
import co.velrario.pos.data.OrderItemInput
import co.velrario.pos.data.OrderListItemDto
import co.velrario.pos.data.OrderQuoteDto
import co.velrario.pos.data.OrderQuoteInput
import co.velrario.pos.data.OrderRefundDto
import co.velrario.pos.data.OrderSearchResultDto
import co.velrario.pos.data.OrderSearchStatsDto
import co.velrario.pos.data.OrderStatusDto
import co.velrario.pos.data.PayOrderInput
import co.velrario.pos.data.PayOrderResultDto
import co.velrario.pos.data.PaymentShareInput
import co.velrario.pos.data.QuoteDiscountDto
import co.velrario.pos.data.QuoteLineDto
import co.velrario.pos.data.ReceiptBranchDto
import co.velrario.pos.data.ReceiptDiscountDto
import co.velrario.pos.data.ReceiptDto
import co.velrario.pos.data.ReceiptItemDto
import co.velrario.pos.data.ReceiptItemOptionDto
import co.velrario.pos.data.ReceiptPaymentDto
import co.velrario.pos.data.ReceiptVatDto
import co.velrario.pos.data.RefundOrderInput
import co.velrario.pos.data.RefundedLineDto
import co.velrario.pos.data.RejectOrderInput
import co.velrario.pos.data.RejectOrderResultDto
import co.velrario.pos.data.ReprintKitchenInput
import co.velrario.pos.data.SetOrderFulfilmentInput
import co.velrario.pos.data.SplitOrderInput
import co.velrario.pos.data.SplitOrderResultDto
import co.velrario.pos.data.TeyaRefundAttentionDto
import co.velrario.pos.data.UndoPaymentInput
import co.velrario.pos.data.UpdateOrderItemNoteInput
import co.velrario.pos.data.UpdateOrderItemsInput
import co.velrario.pos.data.VoidOrderItemInput
import java.time.Instant
import kotlin.math.asin
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt
import kotlinx.serialization.json.double
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

val CLOSED = setOf("COMPLETED", "CANCELLED", "REJECTED")
private val ADVANCE = mapOf("PENDING" to "PREPARING", "PROCESSING" to "PREPARING", "PREPARING" to "READY", "READY" to "SERVED")

/** Totals of a set of lines: items, discount (and its share per line), delivery, VAT per rate. */
class Totals(val items: Long, val discount: Long, val perLine: Map<String, Long>, val delivery: Long, val vat: List<ReceiptVatDto>) {
    val total get() = items - discount + delivery
    val vatTotal get() = vat.sumOf { m(it.vat) }
}

fun totals(lines: List<Line>, disc: Disc?, delivery: Long): Totals {
    val items = lines.sumOf { it.gross }
    val target = lines.filter { disc != null && (disc.itemId == null || it.id == disc.itemId) }
    val base = target.sumOf { it.gross }
    val off = when {
        disc == null || base == 0L || items < disc.min -> 0L
        disc.type == "PERCENT" -> (base * m(disc.value) + 5_000) / 10_000
        else -> minOf(base, m(disc.value))
    }
    // The discount is shared over its lines by their weight; the last line takes what rounding leaves.
    val perLine = mutableMapOf<String, Long>()
    var left = off
    target.forEachIndexed { i, l -> (if (i == target.lastIndex) left else off * l.gross / base).also { perLine[l.id] = it; left -= it } }
    val byRate = lines.groupBy { it.vat }.mapValues { (_, ls) -> ls.sumOf { it.gross - (perLine[it.id] ?: 0) } }.toMutableMap()
    if (delivery > 0) byRate[21] = (byRate[21] ?: 0) + delivery
    val vat = byRate.toSortedMap().map { (rate, gross) ->
        val net = (gross * 100 * 2 + (100 + rate)) / ((100 + rate) * 2)
        ReceiptVatDto("$rate", s(net), s(gross - net), s(gross))
    }
    return Totals(items, off, perLine, delivery, vat)
}

val Order.totals get() = totals(lines, discount, deliveryFee)
/** Paid toward the total: payments less what cash rounding added. */
val Order.paid get() = payments.sumOf { it.amount - it.rounding }
val Order.refunded get() = refunds.sumOf { it.amount }
val Order.due get() = totals.total - paid
val Order.paymentStatus get() = when {
    totals.total == 0L -> "NOTHING_DUE"
    paid == 0L -> "UNPAID"
    due > 0 -> "PARTIAL"
    else -> "PAID"
}
/** Holds its table while open and not settled. */
val Order.occupies get() = status !in CLOSED && (due > 0 || payments.isEmpty())

/** A menu line from an order item: product or combo, with its options priced. */
fun Db.line(i: OrderItemInput): Line {
    if (i.quantity < 1) throw Fail(400, "BAD_QUANTITY", "Quantity must be at least 1")
    fun pick(groups: List<Group>, ids: List<String>, what: String): List<Option> {
        val opts = ids.map { id -> groups.flatMap { it.options }.firstOrNull { it.id == id } ?: throw Fail(400, "BAD_OPTION", "Unknown option $id") }
        for (g in groups) {
            val n = opts.count { it in g.options }
            if (n < g.min || (g.max != null && n > g.max)) throw Fail(400, "BAD_OPTION", "${g.name.cs}: choose ${g.min}–${g.max ?: "any"} for $what")
        }
        return opts
    }
    i.comboId?.let { cid ->
        val c = combos.firstOrNull { it.id == cid } ?: throw Fail(404, "PRODUCT_NOT_FOUND", "Unknown combo $cid")
        val parts = c.items.map { ci -> products.first { it.id == ci.productId } to ci }
        if (!c.available || parts.any { it.first.status == "OUT_OF_STOCK" }) throw Fail(409, "SOLD_OUT", "${c.name.cs} is sold out")
        val opts = parts.flatMap { (p, ci) ->
            pick(ci.groups, i.comboOptions.orEmpty().filter { it.comboItemId == ci.id }.flatMap { it.options }, p.name.cs)
        }
        return Line(id("i"), null, c.name.cs, i.quantity, m(c.price) + opts.sumOf { m(it.price) }, opts.map { it.name.cs to m(it.price) },
            i.note, i.takeaway == true, c.vat, parts.map { it.first.station }.distinct(),
            parts.map { (p, ci) -> if (ci.quantity > 1) "${ci.quantity}× ${p.name.cs}" else p.name.cs })
    }
    val p = products.firstOrNull { it.id == i.productId } ?: throw Fail(404, "PRODUCT_NOT_FOUND", "Unknown product ${i.productId}")
    if (p.status == "OUT_OF_STOCK") throw Fail(409, "SOLD_OUT", "${p.name.cs} is sold out")
    val opts = pick(p.groups, i.options.orEmpty(), p.name.cs)
    return Line(id("i"), p.id, p.name.cs, i.quantity, m(p.price) + opts.sumOf { m(it.price) }, opts.map { it.name.cs to m(it.price) },
        i.note, i.takeaway == true, p.vat, listOf(p.station))
}

/** The discount asked for: from the catalogue (by id or code) or typed in; [lines] resolve an item index. */
fun Db.disc(i: OrderDiscountInput, lines: List<Line>): Disc {
    val d = discounts.firstOrNull { (i.discountId != null && it.id == i.discountId) || (i.code != null && it.code.equals(i.code, true)) }
    if ((i.discountId != null || (i.code != null && i.type == null)) && (d == null || !d.isActive)) throw Fail(400, "DISCOUNT_NOT_FOUND", "Unknown or inactive discount")
    val type = d?.type ?: i.type ?: throw Fail(400, "BAD_DISCOUNT", "Discount type missing")
    val value = d?.value ?: i.value ?: throw Fail(400, "BAD_DISCOUNT", "Discount value missing")
    if (type !in setOf("PERCENT", "FIXED") || m(value) <= 0 || (type == "PERCENT" && m(value) > 10_000)) throw Fail(400, "BAD_DISCOUNT", "Bad discount $type $value")
    val itemId = i.itemId ?: i.itemIndex?.let { lines.getOrNull(it)?.id }
    return Disc(i.kind, d?.name, i.reason, type, value, itemId, d?.minOrderValue?.let { m(it) } ?: 0)
}

fun Db.staffDiscount(u: User, i: OrderDiscountInput, lines: List<Line>): Disc {
    // A discount's wrong manager PIN answers 401, which the app reads as that PIN being wrong.
    if (!u.manager && i.managerPin != null && users.none { it.manager && it.pin == i.managerPin }) throw Fail(401, "WRONG_PIN", "Wrong manager PIN")
    if (!u.manager) checkManagerPin(i.managerPin)
    return disc(i, lines)
}

fun Db.tableFor(o: Order?, tableId: String?, type: String, branchId: String) {
    if (type == "DINE_IN" && tableId == null && branch(branchId).requireDineInTable) throw Fail(400, "TABLE_REQUIRED", "TABLE_REQUIRED")
    if (tableId == null) return
    tables.firstOrNull { it.id == tableId && it.branchId == branchId } ?: throw Fail(404, "TABLE_NOT_FOUND", "Target table not found")
    val at = orderAt(tableId)
    if (at != null && at != o) throw Fail(409, "TABLE_NOT_AVAILABLE", "Target table already has an open order")
}

fun Db.orderAt(tableId: String) = orders.firstOrNull { it.occupies && (it.tableId == tableId || tableId in it.mergedTables) }

fun Db.newOrder(u: User, type: String, channel: String, status: String, tableId: String?) = Order(
    id("o"), "L-%04d".format(orders.size + 1), orders.count { it.createdAt.take(10) == now().take(10) } % 99 + 1,
    u.branchId, channel, type, status, tableId, now(), u.name,
)

/**
 * A delivery's fee: the typed one, else priced from the address found on the map (49 Kč and 10 Kč a started km from
 * the branch, up to 8 km), with the reason when it can't be priced.
 */
fun Db.deliveryFee(type: String, typed: String?, f: FulfilmentInput?, branchId: String): Pair<Long, String?> {
    if (type != "DELIVERY") return 0L to null
    if (typed != null) return m(typed) to null
    val a = f?.address ?: return 0L to null
    fun spot(line1: String, zip: String?) = addresses.map { it["properties"]!!.jsonObject to it["geometry"]!!.jsonObject }.firstOrNull { (p, _) ->
        fun str(k: String) = p[k]?.jsonPrimitive?.content.orEmpty()
        "${str("street")} ${str("housenumber")}".equals(line1.trim(), true) && (zip == null || str("postcode").filter { it.isDigit() } == zip.filter { it.isDigit() })
    }?.second?.get("coordinates")?.jsonArray?.map { it.jsonPrimitive.double }
    val branch = branch(branchId).address
    val home = spot(branch.substringBefore(','), null) ?: return 0L to "NO_BRANCH_COORDINATES"
    val to = spot(a.line1, a.zip) ?: return 0L to "ADDRESS_NOT_FOUND"
    val rad = Math.PI / 180
    val h = sin((to[1] - home[1]) * rad / 2).pow(2) + cos(home[1] * rad) * cos(to[1] * rad) * sin((to[0] - home[0]) * rad / 2).pow(2)
    val km = 2 * 6371 * asin(sqrt(h))
    if (km > 8) return 0L to "OUT_OF_AREA"
    return 4_900L + 1_000L * ceil(km).toLong() to null
}

fun Db.createOrder(u: User, i: CreateOrderInput): OrderDto {
    if (i.items.isEmpty()) throw Fail(400, "EMPTY_ORDER", "An order needs at least one item")
    tableFor(null, i.tableId, i.type, u.branchId)
    val status = when { i.park == true -> "PARKED"; i.channel != "POS" -> "AWAITING_ACCEPT"; else -> "PENDING" }
    val o = newOrder(u, i.type, i.channel, status, i.tableId)
    o.lines += i.items.map { line(it) }
    o.discount = i.discount?.let { staffDiscount(u, it, o.lines) }
    o.note = i.note; o.customerId = i.customerId; o.fulfilment = i.fulfilment
    o.deliveryFee = deliveryFee(i.type, i.deliveryFee, i.fulfilment, u.branchId).first
    i.payments?.let { pay(o, it) }
    orders += o
    if (status == "PENDING") queueKitchen(o, o.lines)
    sync("orders", "tables", branchId = o.branchId)
    return OrderDto(o.id, o.publicId, o.status, s(o.totals.total), o.due <= 0 && o.payments.isNotEmpty())
}

/** Records [shares]: cash needs the branch's open shift and is rounded to what cash can pay. */
fun Db.pay(o: Order, shares: List<PaymentShareInput>): PayOrderResultDto {
    if (o.status in CLOSED) throw Fail(409, "ORDER_CLOSED", "Order is ${o.status}")
    if (o.due <= 0) throw Fail(409, "ALREADY_PAID", "Order is already paid")
    val shift = openSession(o.branchId)
    for (p in shares) {
        if (m(p.amount) <= 0) throw Fail(400, "BAD_AMOUNT", "Amount must be positive")
        if (p.method.name == "CASH" && shift == null) throw Fail(400, "NO_OPEN_SHIFT", "NO_OPEN_SHIFT")
        p.terminalPaymentId?.let { id ->
            if (teyaPays.none { it.id == id && it.status == "SUCCESSFUL" }) throw Fail(400, "TERMINAL_PAYMENT_NOT_SUCCESSFUL", "Terminal payment $id did not succeed")
        }
    }
    for (p in shares) {
        val amount = m(p.amount)
        val method = p.method.name
        val due = maxOf(0, o.due)
        // Cash is paid to what cash can pay (the rounding is kept); change kept by the staff, or
        // paid by card over the due, is a tip.
        val full = if (method == "CASH") cashDueMinor(due, currency) else due
        val taken = minOf(amount, full)
        val extra = if (method != "CASH") amount - taken
            else if (p.keepChange == true) maxOf(0, (p.cashIn?.let { m(it) } ?: amount) - taken) else 0
        o.payments += Pay(taken, method, m(p.tipAmount) + extra, if (taken == full) full - due else 0, provider(p), now(), shift?.id)
    }
    return PayOrderResultDto(o.id, o.due <= 0, s(o.paid), s(maxOf(0, o.due)), o.status)
}

private fun provider(p: PaymentShareInput) = when {
    p.terminalPaymentId != null -> "TEYA"
    p.brirovioPaymentToken != null -> "BRIROVIO"
    else -> null
}

fun Db.detail(o: Order): OrderDetailDto {
    val t = o.totals
    val customer = customers.firstOrNull { it.id == o.customerId }
    val f = o.fulfilment
    return OrderDetailDto(
        o.id, o.publicId, o.callNumber, o.status, o.type, o.channel, o.note, customer?.name ?: f?.contactName,
        tables.firstOrNull { it.id == o.tableId }?.name, o.tableId, s(t.items), s(t.total), o.createdAt,
        o.lines.map { OrderDetailItemDto(it.id, it.productId, it.label, it.quantity, s(it.gross), it.note, s(t.perLine[it.id] ?: 0), "0", it.takeaway) },
        o.payments.map { OrderDetailPaymentDto(s(it.amount - it.rounding), it.method, it.at, it.provider, s(it.tip)) },
        o.paymentStatus, s(o.paid), s(o.refunded), o.staffName,
        o.refunds.map { r -> OrderRefundDto(s(r.amount), r.method, r.reason, r.items.map { RefundedLineDto(it.first, it.second) }, r.at) },
        o.discount?.let { OrderDiscountDto(it.kind, it.name, it.reason, it.itemId, s(t.discount)) },
        o.customerId, customer?.phone ?: f?.contactPhone, s(t.delivery), "0",
        fulfilment = f?.let { OrderFulfilmentDto(it.`when`, it.at, it.contactName, it.contactPhone, o.callNumber.toString(), it.payLaterMethod?.name, it.address?.let { a -> co.velrario.pos.TicketAddressDto(a.line1, null, a.city, a.zip) }) },
    )
}

val Line.label get() = title + options.joinToString("") { " + ${it.first}" }

fun Db.listItem(o: Order) = OrderListItemDto(
    o.id, o.publicId, o.callNumber, o.status, o.type, o.channel, o.due <= 0 && o.payments.isNotEmpty(), o.paymentStatus,
    o.payments.map { it.method }.distinct(), customers.firstOrNull { it.id == o.customerId }?.name ?: o.fulfilment?.contactName,
    tables.firstOrNull { it.id == o.tableId }?.name, o.lines.sumOf { it.quantity }, s(o.totals.total), s(o.refunded), o.staffName, o.createdAt,
)

private fun Db.search(o: Order, status: String?, from: String?, q: String?): Boolean {
    val ok = when (status) {
        "NOT_CANCELED" -> o.status !in setOf("CANCELLED", "REJECTED")
        "UNPAID" -> o.status !in setOf("CANCELLED", "REJECTED") && o.paymentStatus in setOf("UNPAID", "PARTIAL")
        "PAID" -> o.paymentStatus == "PAID"
        "OPEN" -> o.status !in CLOSED
        "CANCELED_OR_REJECTED" -> o.status in setOf("CANCELLED", "REJECTED")
        else -> true
    }
    val text = listOfNotNull(o.publicId, o.callNumber.toString(), listItem(o).customerName, listItem(o).tableName) + o.lines.map { it.title }
    return ok && (from == null || Instant.parse(o.createdAt) >= Instant.parse(from)) && (q == null || text.any { it.contains(q, true) })
}

/** Kitchen tickets for [lines]: one job for each kitchen printer of the branch that serves their stations. */
fun Db.queueKitchen(o: Order, lines: List<Line>, reprint: Boolean = false, station: String? = null) {
    val queued = printers.filter { it.branchId == o.branchId && it.kitchen }.mapNotNull { p ->
        val mine = lines.filter { l -> (p.stationNames.isEmpty() || l.stations.any { it in p.stationNames }) && (station == null || station in l.stations) }
        if (mine.isEmpty()) return@mapNotNull null
        fun item(l: Line) = co.velrario.pos.TicketItemDto(l.quantity, l.title, l.parts + l.options.map { it.first }, l.note, l.takeaway)
        val sections = mine.groupBy { it.stations.first() }
        val f = o.fulfilment
        val ticket = co.velrario.pos.KitchenTicketDto(
            o.publicId, o.callNumber, o.type, o.createdAt, o.channel, tables.firstOrNull { it.id == o.tableId }?.name,
            f?.let { co.velrario.pos.TicketFulfilmentDto(it.`when`, it.at, it.contactName, it.contactPhone, it.instructions, it.address?.let { a -> co.velrario.pos.TicketAddressDto(a.line1, null, a.city, a.zip) }) },
            o.note, mine.map(::item),
        )
        val payload = co.velrario.pos.PrintJobPayloadDto(
            ticket = ticket,
            station = sections.keys.singleOrNull()?.let { co.velrario.pos.StationHeaderDto(it) },
            sections = sections.takeIf { it.size > 1 }?.map { (st, ls) -> co.velrario.pos.TicketSectionDto(co.velrario.pos.StationHeaderDto(st), ls.map(::item)) },
            layout = co.velrario.pos.TicketLayoutDto(p.paperWidth, p.hasCutter),
            reprint = reprint,
        )
        Job(id("j"), o.branchId, p.id, now(), payload).also { jobs += it }
    }
    if (queued.isNotEmpty()) emit("print-job", kotlinx.serialization.json.JsonObject(emptyMap()), o.branchId)
}

fun Db.receipt(o: Order): ReceiptDto {
    val t = o.totals
    val b = branch(o.branchId)
    return ReceiptDto(
        business, ReceiptBranchDto(b.name, b.address, b.phone), o.publicId, o.callNumber, o.type, currency,
        tables.firstOrNull { it.id == o.tableId }?.name, customers.firstOrNull { it.id == o.customerId }?.name, o.createdAt,
        o.lines.map { l ->
            ReceiptItemDto(l.title, l.quantity, s(l.unit - l.options.sumOf { it.second }), s(l.gross), l.note,
                l.options.map { ReceiptItemOptionDto(it.first, l.quantity, s(it.second * l.quantity)) })
        },
        s(t.items), o.discount?.let { ReceiptDiscountDto(it.name ?: it.reason, s(t.discount)) }, s(t.discount), s(t.delivery), "0",
        s(o.payments.sumOf { it.rounding }), t.vat, s(t.vatTotal), s(t.total),
        o.payments.map { ReceiptPaymentDto(s(it.amount), it.method) },
    )
}

/** The receipt laid out for a roll [cols] wide, with the cash handed over when known. */
fun Db.receiptLines(o: Order, cols: Int, copy: Boolean, given: String?, change: String?, tip: String?): ReceiptLinesDto {
    val r = receipt(o)
    val out = mutableListOf<PrintLineDto>()
    fun row(l: String, rt: String = "", bold: Boolean = false) {
        val left = l.take(maxOf(1, cols - rt.length - 1))
        out += PrintLineDto(if (rt.isEmpty()) left else left + " ".repeat(maxOf(1, cols - left.length - rt.length)) + rt, bold = bold)
    }
    fun center(text: String, bold: Boolean = false, size: String = "NORMAL") = text.chunked(cols).forEach { out += PrintLineDto(it, "CENTER", bold, size) }
    val dash = "-".repeat(cols)
    center(r.business.name, true, "TALL")
    r.branch?.let { b -> listOfNotNull(b.name, b.address, b.phone).forEach { center(it) } }
    listOfNotNull(r.business.companyId?.let { "IČO $it" }, r.business.vatNumber?.let { "DIČ $it" }).forEach { center(it) }
    if (copy) center("KOPIE", true)
    r.callNumber?.let { center("$it", true, "DOUBLE") }
    row(r.publicId, r.createdAt.take(16).replace('T', ' '))
    r.tableName?.let { row("Stůl $it") }
    out += PrintLineDto(dash)
    for (i in r.items) {
        row("${i.quantity}× ${i.title}", i.lineTotal, bold = true)
        i.options.forEach { row("  + ${it.name}", it.total.takeIf { m(it) != 0L }.orEmpty()) }
        i.note?.let { row("  $it") }
    }
    out += PrintLineDto(dash)
    if (m(r.discountAmount) != 0L) row("Sleva", "-${r.discountAmount}")
    if (m(r.deliveryFee) != 0L) row("Doprava", r.deliveryFee)
    if (m(r.rounding) != 0L) row("Zaokrouhlení", r.rounding)
    row("Celkem ${r.currency}", r.total, bold = true)
    r.payments.forEach { row("Zaplaceno ${it.method}", it.amount) }
    given?.let { row("Přijato", it) }
    change?.takeIf { m(it) != 0L }?.let { row("Vráceno", it) }
    tip?.takeIf { m(it) != 0L }?.let { row("Spropitné", it) }
    out += PrintLineDto(dash)
    r.vatBreakdown.forEach { row("DPH ${it.rate} % z ${it.net}", it.vat) }
    center("Děkujeme!", true)
    return ReceiptLinesDto(cols, out)
}

fun Api.orders() {
    get("/orders/active") { user; db.orders.filter { it.branchId == user.branchId && it.status !in CLOSED }.map { db.listItem(it) } }
    get("/orders") {
        val page = query("page")?.toInt() ?: 1
        val size = query("pageSize")?.toInt() ?: 20
        val found = db.orders.filter { it.branchId == user.branchId && db.search(it, query("status"), query("from"), query("q")) }.reversed()
        val counted = found.filter { it.status !in setOf("CANCELLED", "REJECTED") }
        OrderSearchResultDto(found.drop((page - 1) * size).take(size).map { db.listItem(it) }, found.size, page, size,
            OrderSearchStatsDto(counted.size, s(counted.sumOf { it.totals.total }), s(found.sumOf { it.refunded })))
    }
    get("/orders/{id}") { user; db.detail(db.order(path("id"))) }
    post("/orders/quote") {
        val i = body<OrderQuoteInput>()
        user
        val skipped = mutableListOf<Int>()
        val lines = i.items.mapIndexedNotNull { n, it -> runCatching { db.line(it) }.onFailure { skipped += n }.getOrNull() }
        val disc = i.discount?.let { db.disc(it, lines) }
        val (fee, refusal) = db.deliveryFee(i.type, i.deliveryFee, i.fulfilment, user.branchId)
        val t = totals(lines, disc, fee)
        OrderQuoteDto(
            lines.mapIndexed { n, l -> QuoteLineDto(n, l.quantity, s(l.unit), s(l.gross), s(l.gross - (t.perLine[l.id] ?: 0))) },
            s(t.items), disc?.let { QuoteDiscountDto(s(t.discount), it.kind, it.name) }, s(t.vatTotal), s(t.total), skipped, s(t.delivery),
            deliveryRefusal = refusal,
        )
    }
    post("/orders") {
        val i = body<CreateOrderInput>()
        need("orders.write")
        db.once("orders", i.idempotencyKey) { db.createOrder(user, i) }
    }
    post("/orders/{id}/payments") {
        val i = body<PayOrderInput>()
        val o = db.order(path("id"))
        user
        db.pay(o, i.payments).also { db.sync("orders", "tables", branchId = o.branchId) }
    }
    post("/orders/{id}/items") {
        val i = body<AppendOrderItemsInput>()
        val o = db.order(path("id"))
        need("orders.write")
        db.once("items:${o.id}", i.idempotencyKey) {
            if (o.status in CLOSED) throw Fail(409, "ORDER_CLOSED", "Order is ${o.status}")
            val added = i.addItems.map { db.line(it) }
            o.lines += added
            if (o.status !in setOf("PARKED", "AWAITING_ACCEPT")) db.queueKitchen(o, added)
            db.sync("orders", "tables", branchId = o.branchId)
            db.detail(o)
        }
    }
    patch("/orders/{id}") {
        val i = body<UpdateOrderItemsInput>()
        val o = db.order(path("id"))
        need("orders.write")
        db.once("update:${o.id}", i.idempotencyKey) {
            if (o.status in CLOSED) throw Fail(409, "ORDER_CLOSED", "Order is ${o.status}")
            val type = i.type ?: o.type
            if (i.type != null || i.tableId != null) db.tableFor(o, i.tableId ?: o.tableId.takeIf { type == "DINE_IN" }, type, o.branchId)
            val added = i.addItems.map { db.line(it) }
            o.lines.removeAll { it.id in i.removeItemIds }
            o.lines += added
            i.customerId?.let { o.customerId = it }
            i.note?.let { o.note = it }
            i.type?.let { o.type = it; if (it != "DINE_IN") o.tableId = null }
            i.tableId?.let { o.tableId = it }
            i.fulfilment?.let { o.fulfilment = it }
            if (i.type != null) o.deliveryFee = db.deliveryFee(o.type, null, o.fulfilment, o.branchId).first
            if (o.status == "PENDING") db.queueKitchen(o, added)
            db.sync("orders", "tables", branchId = o.branchId)
            db.detail(o)
        }
    }
    patch("/orders/{id}/items/{itemId}") {
        val i = body<UpdateOrderItemNoteInput>()
        val o = db.order(path("id"))
        need("orders.write")
        o.lines.firstOrNull { it.id == path("itemId") }?.note = i.note.ifBlank { null }
        db.sync("orders", branchId = o.branchId)
        db.detail(o)
    }
    post("/orders/{id}/items/{itemId}/void") {
        val i = body<VoidOrderItemInput>()
        val o = db.order(path("id"))
        need("orders.write")
        val l = o.lines.firstOrNull { it.id == path("itemId") } ?: throw Fail(404, "ITEM_NOT_FOUND", "No such item")
        val n = i.quantity ?: l.quantity
        if (n < 1 || n > l.quantity) throw Fail(400, "BAD_QUANTITY", "Can void 1 to ${l.quantity}")
        l.quantity -= n
        if (l.quantity == 0) o.lines.remove(l)
        if (o.lines.isEmpty()) { o.status = "CANCELLED"; o.cancelReason = i.reason }
        db.sync("orders", "tables", branchId = o.branchId)
        db.detail(o)
    }
    put("/orders/{id}/fulfilment") {
        val i = body<SetOrderFulfilmentInput>()
        val o = db.order(path("id"))
        need("orders.write")
        db.tableFor(o, i.tableId.takeIf { i.type == "DINE_IN" }, i.type, o.branchId)
        o.type = i.type
        o.tableId = i.tableId.takeIf { i.type == "DINE_IN" }
        o.fulfilment = i.fulfilment
        o.deliveryFee = db.deliveryFee(i.type, null, i.fulfilment, o.branchId).first
        db.sync("orders", "tables", branchId = o.branchId)
        db.detail(o)
    }
    // Into the kitchen: a parked order is sent, an online one accepted.
    for ((action, from) in listOf("send" to "PARKED", "accept" to "AWAITING_ACCEPT")) post("/orders/{id}/$action") {
        val o = db.order(path("id"))
        need("orders.write")
        if (o.status != from) throw Fail(409, "BAD_STATUS", "Order is ${o.status}")
        o.status = "PENDING"
        db.queueKitchen(o, o.lines)
        db.sync("orders", "tables", branchId = o.branchId)
        OrderStatusDto(o.id, o.status)
    }
    post("/orders/{id}/reject") {
        val i = body<RejectOrderInput>()
        val o = db.order(path("id"))
        need("orders.write")
        if (o.status != "AWAITING_ACCEPT") throw Fail(409, "BAD_STATUS", "Order is ${o.status}")
        o.status = "REJECTED"; o.cancelReason = i.reason ?: i.code
        db.sync("orders", branchId = o.branchId)
        RejectOrderResultDto(o.id, o.status, o.paid > 0)
    }
    post("/orders/{id}/advance") {
        val o = db.order(path("id"))
        need("orders.write")
        o.status = ADVANCE[o.status] ?: when {
            o.status != "SERVED" && o.status != "OUT_FOR_DELIVERY" -> throw Fail(409, "BAD_STATUS", "Order is ${o.status}")
            o.status == "SERVED" && o.type == "DELIVERY" -> "OUT_FOR_DELIVERY"
            else -> "COMPLETED"
        }
        db.sync("orders", "tables", branchId = o.branchId)
        OrderStatusDto(o.id, o.status)
    }
    post("/orders/{id}/cancel") {
        val i = body<CancelOrderInput>()
        val o = db.order(path("id"))
        need("orders.write")
        if (o.status in CLOSED) throw Fail(409, "ORDER_CLOSED", "Order is ${o.status}")
        if (o.status != "PARKED" && !user.manager) db.checkManagerPin(i.managerPin)
        o.status = "CANCELLED"; o.cancelReason = i.reason ?: i.code
        db.sync("orders", "tables", branchId = o.branchId)
    }
    post("/orders/{id}/discount") {
        val i = body<OrderDiscountInput>()
        val o = db.order(path("id"))
        need("orders.write")
        o.discount = db.staffDiscount(user, i, o.lines)
        db.sync("orders", branchId = o.branchId)
        db.detail(o)
    }
    delete("/orders/{id}/discount") {
        val o = db.order(path("id"))
        need("orders.write")
        o.discount = null
        db.sync("orders", branchId = o.branchId)
        db.detail(o)
    }
    post("/orders/{id}/split") {
        val i = body<SplitOrderInput>()
        val src = db.order(path("id"))
        need("orders.write")
        db.once("split:${src.id}", i.idempotencyKey) {
            if (src.status in CLOSED) throw Fail(409, "ORDER_CLOSED", "Order is ${src.status}")
            val moved = i.items.map { r ->
                val l = src.lines.firstOrNull { it.id == r.itemId } ?: throw Fail(404, "ITEM_NOT_FOUND", "No such item ${r.itemId}")
                if (r.quantity < 1 || r.quantity > l.quantity) throw Fail(400, "BAD_QUANTITY", "Can move 1 to ${l.quantity} of ${l.title}")
                l to r.quantity
            }
            val new = db.newOrder(user, src.type, src.channel, src.status, src.tableId)
            for ((l, n) in moved) {
                new.lines += Line(db.id("i"), l.productId, l.title, n, l.unit, l.options, l.note, l.takeaway, l.vat, l.stations, l.parts)
                l.quantity -= n
            }
            src.lines.removeAll { it.quantity == 0 }
            new.customerId = src.customerId; new.partySize = null
            db.orders += new
            db.sync("orders", "tables", branchId = src.branchId)
            SplitOrderResultDto(db.detail(src), db.detail(new))
        }
    }
    post("/orders/{id}/refunds") {
        val i = body<RefundOrderInput>()
        val o = db.order(path("id"))
        need("orders.write")
        db.once("refund:${o.id}", i.idempotencyKey) {
            if (!user.manager) db.checkManagerPin(i.managerPin)
            val teya = o.payments.any { it.provider == "TEYA" }
            if (i.method.name == "CREDIT_CARD" && i.confirmManualGatewayRefund != true) throw Fail(409, "GATEWAY_REFUND_UNSUPPORTED", "GATEWAY_REFUND_UNSUPPORTED")
            val lines = i.items.orEmpty().map { r ->
                val l = o.lines.firstOrNull { it.id == r.itemId } ?: throw Fail(404, "ITEM_NOT_FOUND", "No such item ${r.itemId}")
                if (r.quantity < 1 || r.quantity > l.quantity) throw Fail(400, "BAD_QUANTITY", "Can refund 1 to ${l.quantity} of ${l.title}")
                r.itemId to r.quantity
            }
            val amount = i.amount?.let { m(it) } ?: lines.sumOf { (id, n) -> o.lines.first { it.id == id }.unit * n }
            if (amount <= 0 || amount > o.paid - o.refunded) throw Fail(400, "REFUND_TOO_LARGE", "Refund must be between 0 and ${s(o.paid - o.refunded)}")
            val shift = db.openSession(o.branchId)
            if (i.method.name == "CASH" && shift == null) throw Fail(400, "NO_OPEN_SHIFT", "NO_OPEN_SHIFT")
            o.refunds += Ret(amount, i.method.name, i.reason, lines, db.now(), shift?.id)
            if (teya && i.method.name == "CREDIT_CARD") db.refundsAttention += TeyaRefundAttentionDto(db.id("ra"), o.publicId, s(amount), "MANUAL", db.now())
            db.sync("orders", branchId = o.branchId)
        }
    }
    post("/orders/{id}/undo-payment") {
        val i = body<UndoPaymentInput>()
        val o = db.order(path("id"))
        need("orders.write")
        db.checkManagerPin(i.managerPin)
        if (o.payments.isEmpty()) throw Fail(409, "NO_PAYMENTS", "Order has no payments")
        if (o.refunds.isNotEmpty()) throw Fail(409, "HAS_REFUNDS", "Order has refunds")
        // A card-terminal or tap-to-pay payment went through its provider; undoing it here would not return it.
        if (o.payments.any { it.provider != null }) throw Fail(409, "PROVIDER_PAYMENT", "A provider payment cannot be undone")
        o.payments.clear()
        if (o.status == "COMPLETED") o.status = "SERVED"
        db.sync("orders", "tables", branchId = o.branchId)
    }
    post("/orders/{id}/reprint-kitchen") {
        val i = body<ReprintKitchenInput>()
        val o = db.order(path("id"))
        user
        db.queueKitchen(o, o.lines, reprint = true, station = i.stationId)
    }
    post("/orders/{id}/receipt/email") { mail(body<EmailReceiptInput>(), "Účtenka") }
    post("/orders/{id}/pdf/email") { mail(body<EmailReceiptInput>(), "Objednávka (PDF)") }
    get("/orders/{id}/receipt") { user; db.receipt(db.order(path("id"))) }
    get("/orders/{id}/receipt/lines") {
        user
        db.receiptLines(db.order(path("id")), query("cols")?.toInt() ?: 32, query("copy") == "true", query("given"), query("change"), query("tip"))
    }
}

/** No mail server here: the message goes to the outbox, addressed to the given or the customer's address. */
private fun Req.mail(i: EmailReceiptInput, subject: String): EmailReceiptResultDto {
    val o = db.order(path("id"))
    user
    val to = i.to?.trim()?.takeIf { it.isNotEmpty() } ?: db.customers.firstOrNull { it.id == o.customerId }?.email
        ?: throw Fail(400, "NO_EMAIL", "No e-mail address")
    if (!to.contains('@')) throw Fail(400, "BAD_EMAIL", "Bad e-mail address")
    db.outbox += to to "$subject ${o.publicId}"
    return EmailReceiptResultDto(true, to)
}
