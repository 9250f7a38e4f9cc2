// Stand-in for the POS backend, which cannot be had here: the print setup, the kitchen print queue
// (listed, claimed once, acknowledged; a failed job is queued again a few times), the print hosts'
// heartbeats, remote printer commands, and print-host devices (activated by code or remotely, then
// taking over the branch's printers).
package co.velrario.pos.stub

import co.velrario.pos.AckPrintJobInput
import co.velrario.pos.ActivateDeviceInput
import co.velrario.pos.ActivatedDeviceDto
import co.velrario.pos.ActivatedTenantDto
import co.velrario.pos.DeviceActivationDto
import co.velrario.pos.HostPrintJobDto
import co.velrario.pos.LanPrinterDto
import co.velrario.pos.PrintHostActivateInput
import co.velrario.pos.PrintHostHeartbeatDto
import co.velrario.pos.PrintHostHeartbeatInput
import co.velrario.pos.PrintSetupViewDto
import co.velrario.pos.PrinterMovedInput
import co.velrario.pos.PrinterRemoteResultInput
import co.velrario.pos.PrinterRouteAssignmentInput
import co.velrario.pos.SaveAttachedPrinterInput
import co.velrario.pos.SaveAttachedPrinterResult
import co.velrario.pos.SaveNetworkPrinterInput
import co.velrario.pos.SetupPrinterDto
import co.velrario.pos.UpdatePrinterAddressInput
import java.util.UUID
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

private const val ATTEMPTS = 5

/** What an admin asks of the branch's print hosts: SCAN for printers, TEST print to an address, or ACTIVATE. */
@Serializable
class PrinterCommandInput(val type: String, val branchId: String? = null, val address: String? = null)
@Serializable
class PrinterCommandDto(val id: String, val type: String, val branchId: String?, val address: String?, val result: JsonElement?)

private fun Db.printerDto(p: Printer) = SetupPrinterDto(
    p.id, p.name, p.connection, p.address, p.paperWidth, p.printCols, p.hasCutter, p.stationNames,
    devices.firstOrNull { it.id == p.hostDeviceId }?.name, p.hostDeviceId,
)
private fun Db.printer(id: String) = printers.firstOrNull { it.id == id } ?: throw Fail(404, "NOT_FOUND", "No such printer")
private fun Db.setup(branchId: String) = PrintSetupViewDto(branchId, printers.filter { it.branchId == branchId }.map { printerDto(it) })
private fun Db.jobDto(j: Job) = HostPrintJobDto(j.id, "KITCHEN", j.createdAt, j.payload, printerDto(printer(j.printerId)))
private fun Db.job(id: String) = jobs.firstOrNull { it.id == id } ?: throw Fail(404, "NOT_FOUND", "No such print job")
private fun Db.newDevice(name: String, branchId: String, kind: String): DeviceActivationDto {
    val d = Device(id("dev"), name, branchId, kind, UUID.randomUUID().toString()).also { devices += it }
    return DeviceActivationDto(d.token, ActivatedDeviceDto(d.id, d.name, d.branchId, d.kind), ActivatedTenantDto("lipa", business.name))
}

/** A device's host serves the printers it hosts; a staff host those no device hosts, and the LAN printers it reaches too. */
private fun serves(p: Printer?, device: String?) = p != null && (p.hostDeviceId == device || device == null && p.connection == "NETWORK")

/**
 * The print-host routes, once under the user's token ([prefix] "/print-host", branch by query) and
 * once under a device's token ("/device", its branch): a host serves the printers it hosts ([serves]).
 */
private fun Api.hostRoutes(prefix: String, jobsPath: String, who: Req.() -> Pair<String, String?>) {
    fun Req.mine(j: Job): Job {
        val (branch, device) = who()
        if (j.branchId != branch || !serves(db.printer(j.printerId), device)) throw Fail(404, "NOT_FOUND", "No such print job")
        return j
    }
    get(jobsPath) {
        val (branch, device) = who()
        db.jobs.filter { it.state == "QUEUED" && it.branchId == branch && serves(db.printers.firstOrNull { p -> p.id == it.printerId }, device) }
            .take(20).map { db.jobDto(it) }
    }
    post("$jobsPath/{id}/claim") {
        val j = mine(db.job(path("id")))
        if (j.state != "QUEUED") throw Fail(409, "ALREADY_CLAIMED", "Job is ${j.state}")
        j.state = "CLAIMED"
        db.jobDto(j)
    }
    post("$jobsPath/{id}/ack") {
        val i = body<AckPrintJobInput>()
        val j = mine(db.job(path("id")))
        if (i.status == "FAILED") {
            j.attempts += 1
            j.error = i.error
            j.state = if (j.attempts < ATTEMPTS) "QUEUED" else "FAILED"
        } else j.state = "PRINTED"
    }
    post("$prefix/heartbeat") {
        val i = body<PrintHostHeartbeatInput>()
        val (b, dev) = who()
        val branch = if (dev != null) b else i.branchId ?: b
        val h = db.hosts.getOrPut(i.hostId) { Host(i.hostId, branch, i.deviceName, db.now()) }
        h.branchId = branch; h.deviceName = i.deviceName; h.lastSeen = db.now()
        PrintHostHeartbeatDto(db.printers.filter { it.branchId == branch && it.connection == "NETWORK" }.map { LanPrinterDto(it.id, it.name, it.address) }, h.activate)
    }
    post("$prefix/commands/{id}/result") {
        val i = body<PrinterRemoteResultInput>()
        who()
        val c = db.commands.firstOrNull { it.id == path("id") } ?: throw Fail(404, "NOT_FOUND", "No such command")
        c.result = kotlinx.serialization.json.Json.encodeToJsonElement(PrinterRemoteResultInput.serializer(), i)
    }
    post("$prefix/printers/{id}/moved") {
        val i = body<PrinterMovedInput>()
        val (branch, _) = who()
        val p = db.printer(path("id"))
        if (p.branchId != branch) throw Fail(404, "NOT_FOUND", "No such printer")
        if (p.address != i.from) throw Fail(409, "ADDRESS_CHANGED", "Printer address is no longer ${i.from}")
        p.address = i.to
    }
}

fun Api.printing() {
    get("/print-setup") { db.setup(query("branchId") ?: user.branchId) }
    post("/print-setup/printers") {
        val i = body<SaveNetworkPrinterInput>()
        need("settings.manage")
        if (i.name.isBlank() || i.address.isBlank()) throw Fail(400, "BAD_PRINTER", "Name and address are required")
        val branch = i.branchId ?: user.branchId
        val p = i.printerId?.let { db.printer(it) } ?: Printer(db.id("pr"), i.name, branch, "NETWORK", i.address).also { db.printers += it }
        p.name = i.name; p.address = i.address.trim()
        i.paperWidth?.let { p.paperWidth = it }; i.printCols?.let { p.printCols = it }; i.hasCutter?.let { p.hasCutter = it }
        i.hostDeviceId?.let { p.hostDeviceId = it }
        db.setup(p.branchId)
    }
    // A printer attached to a tablet: hosted by the tablet's print-host device, which is paired on
    // the way (and its activation handed back) when the tablet has none yet.
    post("/print-setup/attached") {
        val i = body<SaveAttachedPrinterInput>()
        need("settings.manage")
        val branch = i.branchId ?: user.branchId
        val p = i.printerId?.let { db.printer(it) } ?: db.printers.firstOrNull { it.branchId == branch && it.address == i.address }
            ?: Printer(db.id("pr"), i.name, branch, i.connection, i.address).also { db.printers += it }
        p.name = i.name; p.connection = i.connection; p.address = i.address
        i.paperWidth?.let { p.paperWidth = it }; i.printCols?.let { p.printCols = it }; i.hasCutter?.let { p.hasCutter = it }
        val paired = i.hostDeviceId?.takeIf { id -> db.devices.any { it.id == id } }
        val activation = if (paired == null) db.newDevice(i.deviceName ?: "Print host", branch, "PRINT_HOST") else null
        p.hostDeviceId = paired ?: activation!!.device.id
        db.hosts.getOrPut(i.hostId) { Host(i.hostId, branch, i.deviceName, db.now()) }
        SaveAttachedPrinterResult(db.setup(branch), activation)
    }
    put("/print-setup/routes") {
        val i = body<PrinterRouteAssignmentInput>()
        need("settings.manage")
        val p = db.printer(i.printerId)
        p.kitchen = i.kitchen; p.cashier = i.cashier; p.qr = i.qr
    }
    patch("/print-setup/printers/{id}") {
        val i = body<UpdatePrinterAddressInput>()
        need("settings.manage")
        db.printer(path("id")).address = i.address.trim()
    }
    delete("/print-setup/printers/{id}") {
        need("settings.manage")
        val p = db.printer(path("id"))
        db.printers -= p
        db.jobs.removeAll { it.printerId == p.id && it.state == "QUEUED" }
    }
    // The admin side of remote printer tasks: the command goes out to the branch's hosts on the socket.
    post("/print-setup/commands") {
        val i = body<PrinterCommandInput>()
        need("settings.manage")
        if (i.type !in setOf("SCAN", "TEST", "ACTIVATE")) throw Fail(400, "BAD_COMMAND", "Unknown command ${i.type}")
        val c = Command(db.id("cmd"), i.type, i.branchId ?: user.branchId, i.address).also { db.commands += it }
        if (i.type == "ACTIVATE") db.hosts.values.filter { it.branchId == c.branchId }.forEach { it.activate = true }
        db.emit("printer-command", buildJsonObject { put("id", c.id); put("type", c.type); put("branchId", c.branchId); c.address?.let { put("address", it) } }, c.branchId)
        PrinterCommandDto(c.id, c.type, c.branchId, c.address, null)
    }
    get("/print-setup/commands/{id}") {
        need("settings.manage")
        val c = db.commands.firstOrNull { it.id == path("id") } ?: throw Fail(404, "NOT_FOUND", "No such command")
        PrinterCommandDto(c.id, c.type, c.branchId, c.address, c.result)
    }

    hostRoutes("/print-host", "/print-host/jobs") { (query("branchId") ?: user.branchId) to null }
    hostRoutes("/device", "/device/print-jobs") { device.branchId to device.id }
    post("/print-host/activation") {
        val i = body<PrintHostActivateInput>()
        user
        val h = db.hosts[i.hostId]?.takeIf { it.activate } ?: throw Fail(404, "NO_ACTIVATION", "No activation waits for this host")
        h.activate = false
        db.newDevice(h.deviceName ?: "Print host", h.branchId ?: user.branchId, "PRINT_HOST")
    }
    post("/devices/activate") {
        val i = body<ActivateDeviceInput>()
        user
        val code = i.code.trim().uppercase()
        val kind = db.activationCodes[code] ?: throw Fail(404, "CODE_NOT_FOUND", "Code is wrong or expired")
        if (kind !in i.accept) throw Fail(400, "WRONG_SCREEN", "WRONG_SCREEN: the code is for $kind")
        db.activationCodes -= code
        db.newDevice("Print host ${db.devices.size + 1}", user.branchId, kind)
    }
    // The device takes over printing for its branch: every printer there is hosted by it from now on.
    post("/device/take-over") {
        val d = device
        db.printers.filter { it.branchId == d.branchId }.forEach { it.hostDeviceId = d.id }
    }
}
