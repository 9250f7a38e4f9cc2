// Stand-in for the POS backend, which cannot be had here: the Teya card-terminal link. The device-code
// connect is approved after a few polls, and a terminal payment is paid after a few polls, as if a
// card had been tapped; a cancel is answered by the terminal on the next poll.
package co.velrario.pos.stub

import co.velrario.pos.data.CreateTeyaPaymentInput
import co.velrario.pos.data.LinkTeyaBranchInput
import co.velrario.pos.data.PrintTeyaRefundSlipInput
import co.velrario.pos.data.PrintTeyaSalesReceiptInput
import co.velrario.pos.data.TeyaConnectPollDto
import co.velrario.pos.data.TeyaConnectStartDto
import co.velrario.pos.data.TeyaConnectionDto
import co.velrario.pos.data.TeyaPaymentDto
import co.velrario.pos.data.TeyaPosConfigDto
import co.velrario.pos.data.TeyaPrintInput
import co.velrario.pos.data.TeyaSalesReceiptDto
import co.velrario.pos.data.TeyaStatusDto
import co.velrario.pos.data.TeyaStoreDto
import co.velrario.pos.data.TeyaTerminalDto
import kotlin.random.Random

/** Polls until the user approves the connect, and until the card is tapped. */
private const val POLLS = 2

/**
 * Answers the Teya routes from Db state alone. The connect status and each payment's status
 * advance as the client polls, counted against POLLS. A cancel marks a pending payment CANCELLING,
 * which the next poll or a release turns into CANCELLED.
 */
private fun Db.teyaStatus() = TeyaStatusDto(
    platformReady = true, environment = "sandbox",
    connection = TeyaConnectionDto(if (teyaConnected != null) "CONNECTED" else "DISCONNECTED", teyaConnected),
    branches = branches.map { it.teya }, refundsAttention = refundsAttention,
)
private fun TeyaPay.dto() = TeyaPaymentDto(id, status, statusReason, amount, terminalName)
private fun Db.teyaPay(id: String) = teyaPays.firstOrNull { it.id == id } ?: throw Fail(404, "NOT_FOUND", "No such payment")

fun Api.teya() {
    get("/teya/status") { need("settings.manage"); db.teyaStatus() }
    post("/teya/connect") {
        need("settings.manage")
        db.teyaPendingPolls = POLLS
        // The code is random and nothing here checks it: the connect is approved by polling alone,
        // after POLLS polls, where Teya's device-code flow waits for a user to enter the code.
        val code = (1..8).map { "ABCDEFGHJKLMNPQRSTUVWXYZ"[Random.nextInt(24)] }.joinToString("").chunked(4).joinToString("-")
        TeyaConnectStartDto(code, "https://teya.example/activate", "https://teya.example/activate?code=$code", interval = 2)
    }
    get("/teya/connect") {
        need("settings.manage")
        val status = when {
            db.teyaConnected != null -> "CONNECTED"
            db.teyaPendingPolls < 0 -> "EXPIRED"
            db.teyaPendingPolls-- > 0 -> "PENDING"
            else -> { db.teyaConnected = db.now(); "CONNECTED" }
        }
        TeyaConnectPollDto(status)
    }
    delete("/teya/connection") { need("settings.manage"); db.teyaConnected = null; db.teyaPendingPolls = -1; db.teyaStatus() }
    get("/teya/stores") {
        need("settings.manage")
        if (db.teyaConnected == null) throw Fail(409, "TEYA_NOT_CONNECTED", "Teya is not connected")
        db.teyaStores.keys.map { TeyaStoreDto(it.substringBefore(':'), it.substringAfter(':')) }
    }
    get("/teya/stores/{id}/terminals") {
        need("settings.manage")
        val store = db.teyaStores.entries.firstOrNull { it.key.substringBefore(':') == path("id") } ?: throw Fail(404, "NOT_FOUND", "No such store")
        store.value.map { (id, name) -> TeyaTerminalDto(id, name, "SN-${id.uppercase()}") }
    }
    put("/teya/branches/{id}") {
        val i = body<LinkTeyaBranchInput>()
        need("settings.manage")
        val b = db.branch(path("id"))
        b.teya = b.teya.copy(storeId = i.storeId, storeName = i.storeName, terminalId = i.terminalId, terminalName = i.terminalName)
        db.teyaStatus()
    }
    put("/teya/branches/{id}/print") {
        val i = body<TeyaPrintInput>()
        need("settings.manage")
        val b = db.branch(path("id"))
        b.teya = b.teya.copy(printReceipt = i.printReceipt ?: b.teya.printReceipt, printSalesReceipt = i.printSalesReceipt ?: b.teya.printSalesReceipt)
        db.teyaStatus()
    }
    get("/pos/teya-config") {
        val t = db.branch(query("branchId") ?: user.branchId).teya
        TeyaPosConfigDto(db.teyaConnected != null && t.terminalId != null, t.terminalName, t.printSalesReceipt, askForTips = t.posTips)
    }
    post("/teya/payments") {
        val i = body<CreateTeyaPaymentInput>()
        val t = db.branch(user.branchId).teya
        db.once("teya", i.idempotencyKey) {
            if (db.teyaConnected == null || t.terminalId == null) throw Fail(409, "TEYA_NOT_CONFIGURED", "No card terminal is linked")
            if (m(i.amount) <= 0) throw Fail(400, "BAD_AMOUNT", "Amount must be positive")
            TeyaPay(db.id("tp"), s(m(i.amount) + m(i.tip)), i.terminalName.ifBlank { t.terminalName }).also { db.teyaPays += it }.dto()
        }.let { db.teyaPay(it.id).dto() }
    }
    get("/teya/payments/{id}") {
        user
        val p = db.teyaPay(path("id"))
        when (p.status) {
            "PENDING" -> if (++p.polls >= POLLS) p.status = "SUCCESSFUL"
            "CANCELLING" -> p.status = "CANCELLED"
        }
        p.dto()
    }
    post("/teya/payments/{id}/cancel") {
        user
        val p = db.teyaPay(path("id"))
        if (p.status != "PENDING") throw Fail(409, "BAD_STATUS", "Payment is ${p.status}")
        p.status = "CANCELLING"
    }
    post("/teya/payments/{id}/release") {
        user
        val p = db.teyaPay(path("id"))
        if (p.status != "CANCELLING") throw Fail(409, "BAD_STATUS", "Payment is ${p.status}")
        p.status = "CANCELLED"; p.statusReason = "RELEASED"
    }
    post("/teya/payments/{id}/reprint") {
        user
        if (db.teyaPay(path("id")).status != "SUCCESSFUL") throw Fail(409, "BAD_STATUS", "Only a paid slip prints")
    }
    post("/orders/{id}/teya-receipt") {
        val i = body<PrintTeyaSalesReceiptInput>()
        val o = db.order(path("id"))
        user
        val t = db.branch(i.branchId ?: o.branchId).teya
        val key = "teya-receipt:${o.id}"
        when {
            o.payments.none { it.provider == "TEYA" } || (i.manual != true && !t.printSalesReceipt) -> TeyaSalesReceiptDto("SKIPPED")
            i.manual != true && key in db.replies -> TeyaSalesReceiptDto("ALREADY", "PRINTED")
            else -> TeyaSalesReceiptDto("SENT", "PRINTED").also { db.replies[key] = it }
        }
    }
    post("/teya/refund-slips") {
        val i = body<PrintTeyaRefundSlipInput>()
        user
        if (db.order(i.orderId).refunds.none { it.method == "CREDIT_CARD" }) throw Fail(409, "NO_CARD_REFUND", "Order has no card refund")
    }
}
