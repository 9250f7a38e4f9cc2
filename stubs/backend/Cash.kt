// Stand-in for the POS backend, which cannot be had here: shifts (open, movements, preview and
// checks, close with its Z report, the tax report PDF), and withdrawals and change deposits at the
// branch's cash machine.
package co.velrario.pos.stub

import co.velrario.pos.data.ApproveCashWithdrawalBody
import co.velrario.pos.data.CashDepositDto
import co.velrario.pos.data.CashMachineOptionDto
import co.velrario.pos.data.CashMovementDto
import co.velrario.pos.data.CashMovementInput
import co.velrario.pos.data.CashSessionDto
import co.velrario.pos.data.CashSessionPreviewDto
import co.velrario.pos.data.CashWithdrawalItemDto
import co.velrario.pos.data.CloseCashSessionInput
import co.velrario.pos.data.CreateCashWithdrawalBody
import co.velrario.pos.data.DepositLevelDto
import co.velrario.pos.data.NotificationDto
import co.velrario.pos.data.NotificationI18nDto
import co.velrario.pos.data.OpenCashSessionInput
import co.velrario.pos.data.PersonRefDto
import co.velrario.pos.data.ReceiptVatDto
import co.velrario.pos.data.RejectCashWithdrawalBody
import co.velrario.pos.data.ShiftChecksDto
import co.velrario.pos.data.StartCashDepositBody
import co.velrario.pos.data.WITHDRAWAL_REASONS
import co.velrario.pos.data.ZReportDto
import java.time.Instant
import java.time.temporal.ChronoUnit
import kotlin.random.Random
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

private const val WITHDRAWAL_CAP = 50_000
/** The coins a change deposit takes, in turn (CZK). */
private val DEPOSIT_COINS = listOf(1.0, 2.0, 5.0, 10.0, 20.0, 50.0)

/** What a shift took, from the payments, refunds and movements booked to it. */
class ShiftSums(db: Db, val s: Session) {
    private val pays = db.orders.flatMap { it.payments }.filter { it.shiftId == s.id }
    private fun sum(method: String) = pays.filter { it.method == method }.sumOf { it.amount }
    private fun tips(method: String) = pays.filter { it.method == method }.sumOf { it.tip }
    private val rets = db.orders.flatMap { it.refunds }.filter { it.shiftId == s.id }
    val cash = sum("CASH"); val card = sum("CREDIT_CARD"); val qr = sum("MOBILE_PAYMENT")
    val cashTips = tips("CASH"); val cardTips = tips("CREDIT_CARD")
    val cashRefunds = rets.filter { it.method == "CASH" }.sumOf { it.amount }
    val refunds = rets.sumOf { it.amount }
    val rounding = pays.sumOf { it.rounding }
    val into = s.movements.filter { it.type == "IN" }.sumOf { m(it.amount) }
    val out = s.movements.filter { it.type == "OUT" }.sumOf { m(it.amount) }
    val expected = s.openingFloat + cash + cashTips - cashRefunds + into - out
    val orders = db.orders.filter { o -> o.payments.any { it.shiftId == s.id } }
    val vat = orders.flatMap { it.totals.vat }.groupBy { it.rate }.map { (rate, vs) ->
        ReceiptVatDto(rate, s(vs.sumOf { m(it.net) }), s(vs.sumOf { m(it.vat) }), s(vs.sumOf { m(it.gross) }))
    }
}

fun Db.session(id: String) = sessions.firstOrNull { it.id == id } ?: throw Fail(404, "NOT_FOUND", "No such shift")
private fun Db.sessionDto(s: Session) = CashSessionDto(s.id, s.status, branch(s.branchId).name, s.openedAt, s.openedBy, s(s.openingFloat))

fun Db.zReport(x: Session): ZReportDto {
    val z = ShiftSums(this, x)
    val b = branch(x.branchId)
    return ZReportDto(
        "Z-%04d".format(x.number), b.id, business, b.name, b.address, x.openedAt, x.closedAt, x.closedBy ?: x.openedBy,
        s(x.openingFloat), s(z.cash), s(z.cashRefunds), s(z.cashTips), s(z.card), s(z.cardTips), s(z.qr), "0",
        s(z.cash + z.card + z.qr - z.rounding), s(z.rounding), s(z.refunds), z.orders.size, z.vat, s(z.expected),
        x.counted?.let { s(it) }, x.counted?.let { s(it - z.expected) }, s(z.into), s(z.out),
    )
}

/** A one-page PDF listing VAT by rate for the orders paid in [from, to). */
fun Db.taxPdf(branchId: String, from: Instant, to: Instant): ByteArray {
    val paid = orders.filter { o -> o.branchId == branchId && o.payments.any { Instant.parse(it.at) in from..<to } }
    val text = listOf("${business.name} - ${branch(branchId).name}", "DPH $from - $to", "Objednavek: ${paid.size}") +
        paid.flatMap { it.totals.vat }.groupBy { it.rate }.map { (r, vs) ->
            "$r %: zaklad ${s(vs.sumOf { m(it.net) })}  DPH ${s(vs.sumOf { m(it.vat) })}  celkem ${s(vs.sumOf { m(it.gross) })} $currency"
        }
    val content = "BT /F1 11 Tf 50 800 Td 14 TL " + text.joinToString(" ") { "(${it.filter { c -> c.code < 128 }.replace("(", "\\(").replace(")", "\\)")}) '" } + " ET"
    val objs = listOf(
        "<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
        "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
        "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>", "<< /Length ${content.length} >>\nstream\n$content\nendstream",
    )
    val pdf = StringBuilder("%PDF-1.4\n")
    val offsets = objs.mapIndexed { i, o -> pdf.length.also { pdf.append("${i + 1} 0 obj\n$o\nendobj\n") } }
    val xref = pdf.length
    pdf.append("xref\n0 ${objs.size + 1}\n0000000000 65535 f \n")
    offsets.forEach { pdf.append("%010d 00000 n \n".format(it)) }
    pdf.append("trailer\n<< /Size ${objs.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
    return pdf.toString().toByteArray(Charsets.US_ASCII)
}

fun Api.cash() {
    get("/cash-sessions") {
        val b = query("branchId") ?: user.branchId
        db.sessions.filter { it.branchId == b && (query("status") == null || it.status == query("status")) }.reversed().map { db.sessionDto(it) }
    }
    post("/cash-sessions") {
        val i = body<OpenCashSessionInput>()
        need("cash.shift")
        db.once("shift", i.idempotencyKey) {
            val b = db.branch(i.branchId ?: user.branchId).id
            if (db.openSession(b) != null) throw Fail(409, "SHIFT_ALREADY_OPEN", "A shift is already open")
            if (m(i.openingFloat) < 0) throw Fail(400, "BAD_AMOUNT", "Opening float cannot be negative")
            Session(db.id("cs"), b, db.now(), user.name, m(i.openingFloat)).also { db.sessions += it; db.sync("cash", branchId = b) }
                .let { db.sessionDto(it) }
        }
    }
    get("/cash-sessions/{id}/preview") {
        user
        val z = ShiftSums(db, db.session(path("id")))
        CashSessionPreviewDto(s(z.s.openingFloat), s(z.cash), s(z.cashRefunds), s(z.cashTips), s(z.card), s(z.qr), "0",
            s(z.into), s(z.out), s(z.expected), z.orders.size)
    }
    get("/cash-sessions/{id}/movements") { user; db.session(path("id")).movements }
    post("/cash-sessions/{id}/movements") {
        val i = body<CashMovementInput>()
        need("cash.shift")
        val x = db.session(path("id"))
        if (x.status != "OPEN") throw Fail(409, "SHIFT_CLOSED", "Shift is closed")
        if (i.type !in setOf("IN", "OUT") || m(i.amount) <= 0) throw Fail(400, "BAD_MOVEMENT", "Type IN or OUT with a positive amount")
        x.movements += CashMovementDto(db.id("mv"), i.type, s(m(i.amount)), i.reason, user.name, db.now())
    }
    get("/cash-sessions/{id}/checks") {
        user
        val x = db.session(path("id"))
        val open = db.orders.filter { it.branchId == x.branchId && it.status !in CLOSED }
        val seen = db.hosts.values.filter { it.branchId == x.branchId }.maxOfOrNull { it.lastSeen }
        ShiftChecksDto(open.size, open.count { it.due > 0 }, open.count { it.status == "PARKED" },
            if (db.teyaConnected != null && db.branch(x.branchId).teya.terminalId != null) "READY" else "NOT_CONFIGURED",
            when {
                db.printers.none { it.branchId == x.branchId } -> "NOT_CONFIGURED"
                seen != null && Instant.parse(seen) > Instant.now().minusSeconds(90) -> "READY"
                else -> "OFFLINE"
            })
    }
    post("/cash-sessions/{id}/close") {
        val i = body<CloseCashSessionInput>()
        need("cash.shift")
        val x = db.session(path("id"))
        if (x.status != "OPEN") throw Fail(409, "SHIFT_CLOSED", "Shift is closed")
        x.status = "CLOSED"; x.closedAt = db.now(); x.closedBy = user.name; x.counted = m(i.countedCash); x.number = ++db.zCounter
        db.sync("cash", branchId = x.branchId)
    }
    get("/cash-sessions/{id}/z-report") { user; db.zReport(db.session(path("id"))) }
    get("/reports/tax.pdf") {
        need("reports.view")
        fun at(name: String) = query(name)?.let { Instant.parse(it) } ?: throw Fail(400, "BAD_REQUEST", "$name is required")
        db.taxPdf(query("branchId") ?: user.branchId, at("from"), at("to"))
    }

    fun Db.machine(id: String) = machines.firstOrNull { it.deviceId == id } ?: throw Fail(404, "NOT_FOUND", "No such cash machine")
    get("/cash-machines") {
        db.machines.filter { it.branchId == user.branchId }.map { c ->
            CashMachineOptionDto(c.deviceId, c.name, db.branch(c.branchId).name, c.online, c.live, db.deposits.lastOrNull { it.deviceId == c.deviceId && it.running })
        }
    }
    get("/cash-withdrawals/mine") {
        val since = Instant.now().minus(7, ChronoUnit.DAYS)
        db.withdrawals.filter { it.requestedBy?.id == user.id && Instant.parse(it.createdAt) > since }.reversed()
    }
    get("/cash-withdrawals/pending") { need("cash.withdraw.approve"); db.withdrawals.filter { it.status == "PENDING" } }
    post("/cash-withdrawals") {
        val i = body<CreateCashWithdrawalBody>()
        if ("cash.withdraw.ask" !in user.permissions) need("cash.withdraw.request")
        val c = db.machine(i.deviceId)
        if (i.amount <= 0) throw Fail(400, "BAD_AMOUNT", "Amount must be positive")
        if (i.amount > WITHDRAWAL_CAP) throw Fail(400, "CAPPED", "A withdrawal is capped at $WITHDRAWAL_CAP ${db.currency}")
        if (i.reason !in WITHDRAWAL_REASONS) throw Fail(400, "BAD_REASON", "Unknown reason ${i.reason}")
        val w = CashWithdrawalItemDto(db.id("w"), c.deviceId, c.name, i.amount, db.currency, i.reason, i.note, "PENDING",
            PersonRefDto(user.id, user.name), collector = PersonRefDto(user.id, user.name), createdAt = db.now())
        db.withdrawals += w
        db.notifications += NotificationDto(db.id("n"), "CASH_WITHDRAWAL", "Cash withdrawal waiting for approval",
            "${user.name} asks to take ${i.amount} ${db.currency} out of ${c.name}", createdAt = db.now(),
            i18n = NotificationI18nDto("cwRequested", mapOf("who" to JsonPrimitive(user.name), "amount" to JsonPrimitive(i.amount), "machine" to JsonPrimitive(c.name))))
        db.emit("cash-request", JsonObject(emptyMap()), c.branchId)
        db.sync("cash", "notifications", branchId = c.branchId)
    }
    post("/cash-withdrawals/{id}/approve") {
        val i = body<ApproveCashWithdrawalBody>()
        need("cash.withdraw.approve")
        val w = db.withdrawals.firstOrNull { it.id == path("id") } ?: throw Fail(404, "NOT_FOUND", "No such withdrawal")
        if (w.status != "PENDING") throw Fail(409, "DECIDED", "Withdrawal is already ${w.status.lowercase()}")
        val pin = user.pin ?: throw Fail(400, "NO_PIN", "You have no PIN set")
        if (pin != i.pin) throw Fail(403, "WRONG_PIN", "Wrong PIN")
        val c = db.machine(w.deviceId)
        val done = if (i.payNow) {
            if (!c.live) throw Fail(409, "MACHINE_OFFLINE", "MACHINE_OFFLINE")
            if (db.deposits.any { it.deviceId == c.deviceId && it.running }) throw Fail(409, "MACHINE_BUSY", "MACHINE_BUSY")
            if (w.amount > c.cash) throw Fail(409, "NOT_ENOUGH_CASH", "The machine can pay at most ${c.cash} ${db.currency} now")
            c.cash -= w.amount
            w.copy(status = "COMPLETED", mode = "PAY_NOW", dispensed = w.amount, approvedBy = PersonRefDto(user.id, user.name))
        } else w.copy(status = "APPROVED", mode = "CODE", code = "%06d".format(Random.nextInt(1_000_000)), approvedBy = PersonRefDto(user.id, user.name))
        db.withdrawals[db.withdrawals.indexOf(w)] = done
        db.sync("cash", branchId = c.branchId)
        done
    }
    post("/cash-withdrawals/{id}/reject") {
        val i = body<RejectCashWithdrawalBody>()
        need("cash.withdraw.approve")
        val w = db.withdrawals.firstOrNull { it.id == path("id") } ?: throw Fail(404, "NOT_FOUND", "No such withdrawal")
        if (w.status != "PENDING") throw Fail(409, "DECIDED", "Withdrawal is already ${w.status.lowercase()}")
        db.withdrawals[db.withdrawals.indexOf(w)] = w.copy(status = "REJECTED", decisionNote = i.note, approvedBy = PersonRefDto(user.id, user.name))
        db.sync("cash", branchId = user.branchId)
    }

    // A change deposit: PENDING until the machine takes the command, ACTIVE while it counts, DONE when stopped.
    fun Db.deposit(id: String) = deposits.firstOrNull { it.id == id } ?: throw Fail(404, "NOT_FOUND", "No such deposit")
    fun Db.save(d: CashDepositDto) = d.also { deposits[deposits.indexOfFirst { it.id == d.id }] = d; sync("cash", branchId = machine(d.deviceId).branchId) }
    post("/cash-deposits") {
        val i = body<StartCashDepositBody>()
        user
        val c = db.machine(i.deviceId)
        if (!c.live) throw Fail(409, "MACHINE_OFFLINE", "MACHINE_OFFLINE")
        if (db.deposits.any { it.deviceId == c.deviceId && it.running }) throw Fail(409, "MACHINE_BUSY", "MACHINE_BUSY")
        CashDepositDto(db.id("dp"), c.deviceId, c.name, "PENDING", startedBy = user.name).also { db.deposits += it; db.sync("cash", branchId = c.branchId) }
    }
    get("/cash-deposits/{id}") {
        user
        val d = db.deposit(path("id"))
        when {
            d.status == "PENDING" -> db.save(d.copy(status = "ACTIVE"))
            d.status == "ACTIVE" && d.stopping -> db.save(d.copy(status = "DONE", stopping = false, endReason = "STOPPED"))
            // While it counts, the machine takes one more coin at each look: the amount, its levels and the cash grow.
            d.status == "ACTIVE" -> {
                val coin = DEPOSIT_COINS[d.levels.sumOf { it.count } % DEPOSIT_COINS.size]
                val count = (d.levels.firstOrNull { it.denomination == coin }?.count ?: 0) + 1
                db.machine(d.deviceId).cash += coin.toInt()
                db.save(d.copy(amount = d.amount + coin, levels = (d.levels.filter { it.denomination != coin } + DepositLevelDto(coin, count)).sortedBy { it.denomination }))
            }
            else -> d
        }
    }
    post("/cash-deposits/{id}/stop") {
        user
        val d = db.deposit(path("id"))
        when (d.status) {
            "PENDING" -> db.save(d.copy(status = "DONE", endReason = "STOPPED"))
            "ACTIVE" -> db.save(d.copy(stopping = true))
            else -> d
        }
    }
}
