package co.velrario.pos

import co.velrario.pos.data.ApiClient
import co.velrario.pos.data.ReceiptDto
import co.velrario.pos.data.ZReportDto

import java.util.concurrent.CancellationException

import kotlin.time.Clock
import kotlin.time.Instant

import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.plus
import kotlinx.datetime.toInstant
import kotlinx.datetime.toLocalDateTime

/** Server-provided lines as [PrintLine]s; null when there are none. */
internal fun toPrintLines(list: List<PrintLineDto>?): List<PrintLine>? =
    if (list.isNullOrEmpty()) null else list.map { it.toPrintLine() }

/**
 * The paper receipt for an order: the server's pre-wrapped lines when it returns any, otherwise the
 * receipt laid out locally from the order's receipt data.
 */
internal suspend fun receiptPaper(api: ApiClient, orderId: String, cash: CashTender?, copy: Boolean): List<PrintLine> {
    val lines = try {
        // The server wraps to the paper width; a failure or an empty body falls back to the local layout.
        toPrintLines(api.receiptLines(orderId, cols = RECEIPT_COLS, cash, copy).lines)
    } catch (c: CancellationException) {
        throw c
    } catch (e: Exception) {
        null
    }
    return lines ?: receiptLines(api.receipt(orderId), cash, copy)
}

internal const val RECEIPT_COLS = 32
val PRAGUE by lazy { TimeZone.of("Europe/Prague") }
private val METHOD_LABEL = mapOf(
    "CASH" to "Hotově", "CREDIT_CARD" to "Kartou", "DEBIT_CARD" to "Kartou", "MOBILE_PAYMENT" to "QR platba",
)
private val TYPE_LABEL = mapOf("DINE_IN" to "", "TAKEAWAY" to "S sebou", "DELIVERY" to "")

/** A left label and a right-aligned value, padded to [width] printable cols. */
fun row(left: String, right: String, width: Int = RECEIPT_COLS): String {
    val keep = (width - right.length - 1).coerceAtLeast(0)
    val l = if (left.length > keep) left.take(keep) else left
    val pad = (width - l.length - right.length).coerceAtLeast(1)
    return l + " ".repeat(pad) + right
}

/** Greedy word-wrap to [width] cols; always returns at least one (possibly empty) line. */
fun wrapWords(text: String, width: Int): List<String> {
    val out = mutableListOf<String>()
    var cur = ""
    for (word in text.trim().split(Regex("\\s+")).filter { it.isNotEmpty() }) {
        var t = word
        while (t.length > width) { // over-long token: break it
            if (cur.isNotEmpty()) { out += cur; cur = "" }
            out += t.take(width)
            t = t.drop(width)
        }
        if (cur.isNotEmpty()) {
            if (cur.length + 1 + t.length <= width) { cur = "$cur $t"; continue }
            out += cur
        }
        cur = t
    }
    if (cur.isNotEmpty() || out.isEmpty()) out += cur
    return out
}

private fun headline(text: String): List<PrintLine> {
    val dwide = wrapWords(text, 16)                        // a double-wide line only fits 16 cols
    if (dwide.size <= 2) return dwide.map { PrintLine(it, align = Align.CENTER, bold = true, size = Size.DOUBLE) }
    return wrapWords(text, RECEIPT_COLS).map { PrintLine(it, align = Align.CENTER, bold = true, size = Size.TALL) }
}

/** Printer-safe amount: no grouping NBSP, no currency glyph (set as its own line). */
private fun amount(a: String) = formatMoney(a, "").trim(*charArrayOf()).replace('\u00A0', ' ')

/** True when [a] is present and not zero. */
private fun nonZero(a: String?) = a != null && (toMinor(a) ?: 0L) != 0L

private fun currencyLabel(code: String) = if (code.uppercase() == "") "" else code

/** Today (plus [plusDays]) at [hhmm] in Prague time, as an ISO instant; null when the hour is unreadable. */
fun pragueTodayAt(hhmm: String, plusDays: Int = 0): String? {
    val parts = hhmm.trim().split(':')
    val hour = parts.getOrNull(0)?.toIntOrNull()?.takeIf { it in 0..23 } ?: return null
    val minute = parts.getOrNull(1)?.toIntOrNull()?.takeIf { it in 0..59 } ?: 0
    val date = Clock.System.now().toLocalDateTime(PRAGUE).date.plus(plusDays, DateTimeUnit.DAY)
    return kotlinx.datetime.LocalDateTime(date, kotlinx.datetime.LocalTime(hour, minute))
        .toInstant(PRAGUE).toString()
}

fun pragueNow() = Clock.System.now().toLocalDateTime(PRAGUE)

/**
 * Reservable start times as "HH:mm" on a [step]-minute grid until midnight: today from [lead] minutes
 * after [now], rounded up onto the grid; tomorrow from 10:00.
 */
fun laterSlots(tomorrow: Boolean, now: LocalDateTime, step: Int = 15, lead: Int = 30): List<String> {
    fun two(i: Int) = i.toString().padStart(2, '0')
    val today = ((now.hour * 60 + now.minute + lead + step - 1) / step) * step
    val start = if (tomorrow) 10 * 60 else today
    return (start until 24 * 60 step step).map { m -> "${two(m / 60)}:${two(m % 60)}" }
}

/** An instant as dd.MM.yyyy HH:mm in Prague time; the raw text when it doesn't parse. */
fun pragueDateTime(iso: String): String {
    val fallback = iso.take(16).replace('T', ' ')
    return runCatching {
        fun two(i: Int) = i.toString().padStart(2, '0')
        val d = Instant.parse(iso).toLocalDateTime(PRAGUE)
        "${two(d.day)}.${two(d.month.ordinal + 1)}.${d.year} ${two(d.hour)}:${two(d.minute)}"
    }.getOrDefault(fallback)
}

/** The Z the server reports, as lines. */
fun zReportLines(z: ZReportDto): List<PrintLine> = buildList {
    /** Z money column: rate · base · VAT · gross, right-aligned so they stack. */
    fun cols(rate: String, base: String, vat: String, gross: String) =
        rate.padEnd(5) + base.padStart(9) + vat.padStart(9) + gross.padStart(9)

    val dotted = PrintLine("".padEnd(RECEIPT_COLS, '.'))
    headline(z.business.name).forEach(::add)
    add(PrintLine(z.branchName, align = Align.CENTER))
    z.branchAddress?.let { wrapWords(it, RECEIPT_COLS).forEach { l -> add(PrintLine(l, align = Align.CENTER)) } }
    add(dotted)
    add(PrintLine("Z-REPORT ${z.number}", align = Align.CENTER, bold = true, size = Size.TALL))
    add(PrintLine(row("Otevřeno", pragueDateTime(z.openedAt))))
    z.closedAt?.let { add(PrintLine(row("Uzavřeno", pragueDateTime(it)))) }
    add(PrintLine(row("Uzavřel", z.closedBy)))
    add(dotted)
    add(PrintLine(row("", "${z.orderCount}")))
    add(PrintLine(row("Tržba celkem", amount(z.grossSales)), bold = true))
    add(PrintLine(row("Hotově", amount(z.cashSales))))
    add(PrintLine(row("Kartou", amount(z.cardSales))))
    if (nonZero(z.qrSales)) add(PrintLine(row("QR platba", amount(z.qrSales))))
    if (nonZero(z.kioskCashSales)) add(PrintLine(row("Kiosk hotově", amount(z.kioskCashSales))))
    if (nonZero(z.refunds)) add(PrintLine(row("", "-${amount(z.refunds)}")))
    z.cashTips?.takeIf { nonZero(it) }?.let { add(PrintLine(row("Spropitné hotově", amount(it)))) }
    z.cardTips?.takeIf { nonZero(it) }?.let { add(PrintLine(row("Spropitné kartou", amount(it)))) }
    z.cashRounding?.takeIf { nonZero(it) }?.let { add(PrintLine(row("", amount(it)))) }
    add(dotted)
    add(PrintLine("Pokladna", bold = true))
    add(PrintLine(row("", amount(z.openingFloat))))
    if (nonZero(z.movementsIn)) add(PrintLine(row("", amount(z.movementsIn))))
    if (nonZero(z.movementsOut)) add(PrintLine(row("", "-${amount(z.movementsOut)}")))
    if (nonZero(z.cashRefunds)) add(PrintLine(row("", "-${amount(z.cashRefunds)}")))
    add(PrintLine(row("", amount(z.expectedCash)), bold = true))
    z.countedCash?.let { add(PrintLine(row("", amount(it)), bold = true)) }
    z.difference?.let { add(PrintLine(row("Rozdíl", amount(it)), bold = true)) }
    if (z.vatBreakdown.isNotEmpty()) {
        add(PrintLine(""))
        add(PrintLine(cols("", "Základ", "", "Celkem")))
        z.vatBreakdown.forEach { rate ->
            add(
                PrintLine(
                    cols(
                        "${rate.rate.substringBefore('.')}%",
                        amount(rate.net),
                        amount(rate.vat),
                        amount(rate.gross),
                    ),
                ),
            )
        }
    }
    add(PrintLine(""))
    add(
        PrintLine(
            "Podpis: ....................",
            align = Align.CENTER,
        ),
    )
}

/** The "test print": wide, hard to miss, and sized to eyeball the paper width. */
fun testSlipLines(staff: String?): List<PrintLine> {
    return listOf(
        PrintLine("Sample POS", align = Align.CENTER, bold = true, size = Size.DOUBLE),
        PrintLine("", align = Align.CENTER, bold = true),
        PrintLine(".".repeat(RECEIPT_COLS)),
        PrintLine(""),
        PrintLine("Tiếng Việt: Phở bò đặc biệt"),
        PrintLine(row("Celkem", ""), bold = true, size = Size.TALL),
        PrintLine("1234567890".repeat(4).take(RECEIPT_COLS)),
        PrintLine(".".repeat(RECEIPT_COLS)),
        PrintLine(staff?.let { "Tiskl: $it" } ?: "", align = Align.CENTER),
    )
}

/**
 * The paper slip, as lines. [cash] (when given) is what the customer handed over for this order.
 * [copy] stamps it as a second print of an order already on paper.
 */
fun receiptLines(r: ReceiptDto, cash: CashTender? = null, copy: Boolean = false): List<PrintLine> = buildList {
    /** VAT grid: rate left-aligned; base, VAT and total as right-aligned money cells. */
    fun cols(rate: String, base: String, vat: String, gross: String) =
        rate.padEnd(5) + base.padStart(9) + vat.padStart(9) + gross.padStart(9)

    val dotted = PrintLine("".padEnd(RECEIPT_COLS, '.'))
    val cur = currencyLabel(r.currency)
    if (copy) add(PrintLine("KOPIE", align = Align.CENTER, bold = true, size = Size.TALL))
    // The name at double width when it fits in two lines, otherwise word-wrapped at tall height.
    headline(r.business.name).forEach(::add)
    r.branch?.let { b ->
        if (!b.name.startsWith(r.business.name)) {
            wrapWords(b.name, RECEIPT_COLS).forEach { add(PrintLine(it, align = Align.CENTER)) }
        }
        b.address?.let { wrapWords(it, RECEIPT_COLS).forEach { a -> add(PrintLine(a, align = Align.CENTER)) } }
        b.phone?.let { add(PrintLine("$it", align = Align.CENTER)) }
    }
    val tax = listOfNotNull(r.business.companyId?.let { "$it" }, r.business.vatNumber?.let { "$it" }).ifEmpty { null }
    tax?.let { t ->
        val one = t.joinToString("   ")
        if (one.length <= RECEIPT_COLS) add(PrintLine(one, align = Align.CENTER))
        else t.forEach { add(PrintLine(it, align = Align.CENTER)) } // each on its own line when they don't fit together
    }
    add(dotted)

    callNumberText(r.callNumber)?.let {
        add(PrintLine(it, align = Align.CENTER, bold = true, size = Size.DOUBLE))
    }
    add(PrintLine(row("", r.publicId), bold = true))
    add(PrintLine(row("Datum", pragueDateTime(r.createdAt))))
    (r.tableName?.let { "Stůl $it" } ?: TYPE_LABEL[r.type])?.let { add(PrintLine(row("", it))) }
    r.customerName?.let { add(PrintLine(row("", it))) }
    add(dotted)

    // Items: bold name + amount, then quantity and unit price under it when quantity > 1.
    r.items.forEach { item ->
        val total = amount(item.lineTotal)
        val name = wrapWords(item.quantity.toString() + item.title, RECEIPT_COLS - 1 - total.length)
        add(PrintLine(row(name.first(), total), bold = true))
        name.drop(1).forEach { add(PrintLine("   $it", bold = true)) } // the name's own continuation lines
        if (item.quantity > 1) add(PrintLine("   ${item.quantity}${amount(item.unitPrice)}"))
        for (m in item.options) {
            val mq = if (m.quantity > 1) "${m.quantity}" else ""
            add(PrintLine(if (nonZero(m.total)) row("   + $mq${m.name}", amount(m.total)) else "   + $mq${m.name}"))
        }
        // A note prints under its item only when the item has no options.
        val note = item.note?.takeIf { it.isNotBlank() && item.options.isEmpty() }
        if (note != null) wrapWords(note, 29).forEach { add(PrintLine("   $it")) }
    }
    add(dotted)
    // Subtotal only when a discount, fee or rounding applies and the subtotal is non-zero.
    if ((nonZero(r.discountAmount) || nonZero(r.packagingFee) || nonZero(r.deliveryFee) || nonZero(r.rounding)) &&
        nonZero(r.subTotal)
    ) {
        add(PrintLine(row("Mezisoučet", amount(r.subTotal)), bold = false))
    }
    if (nonZero(r.discountAmount)) {
        val reason = r.discount?.name?.let { "Sleva ($it)" } ?: "Sleva"
        add(PrintLine(row(reason, "-${amount(r.discountAmount)}")))
    }
    if (nonZero(r.packagingFee)) add(PrintLine(row("Obal", amount(r.packagingFee))))
    if (nonZero(r.deliveryFee)) add(PrintLine(row("Doprava", amount(r.deliveryFee))))
    if (nonZero(r.rounding)) add(PrintLine(row("", amount(r.rounding))))
    // Grand total in tall print.
    add(PrintLine(row("Celkem", "${amount(r.total)} $cur"), bold = true, size = Size.TALL))
    add(dotted)

    // Paid lines use the tender name; cash handed over and change follow when known.
    r.payments.forEach { p ->
        val m = METHOD_LABEL[p.method] ?: p.method
        add(PrintLine(row("Zaplaceno $m", amount(p.amount))))
    }
    if (cash != null && nonZero(cash.change)) {
        add(PrintLine(row("Přijato", amount(cash.given))))
        add(PrintLine(row("Vráceno", amount(cash.change)), bold = true))
    } else if (cash?.tip != null && nonZero(cash.tip)) {
        add(PrintLine(row("Přijato", amount(cash.given))))
        add(PrintLine(row("Spropitné", amount(cash.tip))))
    }

    // VAT breakdown grid, when present: rate, base, VAT, gross.
    if (r.vatBreakdown.isNotEmpty()) {
        add(PrintLine(""))
        add(PrintLine(cols("", "Základ", "", "Celkem")))
        r.vatBreakdown.forEach { rate ->
            add(
                PrintLine(
                    cols(
                        "${rate.rate.substringBefore('.')}%",
                        amount(rate.net),
                        amount(rate.vat),
                        amount(rate.gross),
                    ),
                ),
            )
        }
    }

    add(PrintLine(""))
    add(PrintLine("Děkujeme a dobrou chuť!", align = Align.CENTER, bold = true))
    add(PrintLine("shop.example", align = Align.CENTER))
}
