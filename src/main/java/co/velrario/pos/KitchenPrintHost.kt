package co.velrario.pos

import co.velrario.pos.data.ApiClient
import co.velrario.pos.data.ApiException
import co.velrario.pos.realtime.RealtimeEvent
import co.velrario.pos.realtime.RealtimeFeed
import kotlin.time.Clock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.CancellationException

/**
 * Máy in phiếu bếp: thăm định kỳ các lệnh in, nhận từng lệnh, in rồi báo kết quả về server.
 * Kênh realtime (nếu có) đánh thức vòng thăm sớm hơn.
 */
class KitchenPrintHost(
    private val api: ApiClient,
    private val local: ReceiptPrinter,
    private val branchId: () -> String?,
    private val documentLocale: () -> String?,
    private val onStatus: (PrintHostStatus) -> Unit,
    private val realtime: RealtimeFeed? = null,
    /** id của máy này; null = không gửi sóng tim, không nhận lệnh từ xa. */
    private val hostId: () -> String? = { null },
    private val deviceName: () -> String? = { null },
    /** đồng hồ (mili-giây epoch) để giới hạn tần suất tự-chữa IP. */
    private val nowMs: () -> Long = { Clock.System.now().toEpochMilliseconds() },
    /** chế độ linh kiện: dùng các endpoint device* của API. */
    private val device: Boolean = false,
    /** linh kiện: mã bị từ chối (401) từ sáu lần liên tiếp. */
    private val onRevoked: () -> Unit = {},
    /** nhận kết quả kích hoạt từ xa (gói ACTIVATE). */
    private val onActivated: (suspend (DeviceActivationDto) -> Unit)? = null,
) {
    private var job: Job? = null
    private var status = PrintHostStatus()
    /** id máy in → lần tự-chữa gần nhất (mili-giây epoch) — mỗi máy tối đa một lần mỗi 5 phút. */
    private val lastHeal = mutableMapOf<String, Long>()
    /** sổ máy in lấy từ sóng tim gần nhất, để so IP với kết quả quét. */
    private var lanPrinters: List<LanPrinterDto>? = null
    /** Đã nhận quyền (deviceTakeOver) thành công — chỉ ở linh kiện. */
    private var tookOver = false
    /** đang kích hoạt dở (claim in-flight) — không gọi chồng. */
    private var activating = false
    /** Số lần liên tiếp bị từ chối (401) — chỉ tính ở linh kiện. */
    private var refusals = 0

    /** Vòng thăm đang chạy. */
    val running: Boolean get() = job?.isActive == true

    fun start(scope: CoroutineScope) {
        // Calling start while running does nothing. stop() clears job, so start can launch again.
        if (running) return
        job = scope.launch {
            // Chuông đánh thức vòng thăm sớm hơn nhịp chờ.
            val wake = Channel<Unit>(Channel.CONFLATED)
            realtime?.let {
                // Undispatched: the listener runs here until it first suspends, so it is already
                // listening before the first cycle.
                launch(start = CoroutineStart.UNDISPATCHED) { KitchenPrintHostFeedJob(it, wake, this@KitchenPrintHost).run(this) }
            }
            if (hostId() != null) {
                launch { KitchenPrintHostHeartbeatJob(this@KitchenPrintHost).run(this) }
            }
            var cooldown = 0
            while (isActive) {
                val o = try {
                    cycle()
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    if (device && e is ApiException && e.status == 401) {
                        // Only a 401 in device mode counts. From the sixth in a row, onRevoked
                        // fires on every further refusal, not just once.
                        refusals++
                        if (refusals >= 6) onRevoked()
                    }
                    val msg = e.message ?: e::class.simpleName
                    report(status.copy(lastError = msg))
                    CycleOutcome(failed = true)
                }
                // Only a cycle with no failure clears the refusals. A cycle with a failed print
                // job keeps the count.
                if (!o.failed) refusals = 0
                // sau lỗi: 18 vòng thăm dày hơn
                cooldown = if (o.failed) 18 else (cooldown - 1).coerceAtLeast(0)
                if (!o.morePages) {
                    val delayMs = when {
                        cooldown > 0 -> 10_000L
                        realtime?.connected?.value == true -> 60_000L
                        else -> 15_000L
                    }
                    // Returns on a wake signal or after the delay; both simply start the next
                    // cycle.
                    withTimeoutOrNull(delayMs) { wake.receive() }
                }
            }
        }
    }

    fun stop() {
        job?.cancel()
        job = null
    }

    /** Một vòng thăm. failed = có lệnh in lỗi (để lùi nhịp);
     *  morePages = vừa nhận một lô đầy không lỗi — quét tiếp ngay. */
    private class CycleOutcome(val failed: Boolean = false, val morePages: Boolean = false)

    private suspend fun cycle(): CycleOutcome {
        val bid = branchId()
        val jobs = if (device) api.devicePrintJobs() else api.hostPrintJobs(bid)
        var anyFailed = false
        var printedTotal = 0
        // Tiếng báo chỉ kêu một lần mỗi lô.
        var customerPinged = false
        for (listed in jobs) {
            // không nhận được (máy khác đã lấy hoặc lỗi) — bỏ qua
            val job = runCatching {
                if (device) api.deviceClaimPrintJob(listed.id) else api.claimHostPrintJob(listed.id, bid)
            }.getOrNull() ?: continue
            try {
                print(job)
                printedTotal += 1
                // An ack error is ignored; the job still counts as printed.
                runCatching { ack(job.id, AckPrintJobInput(status = "PRINTED"), bid) }
                report(status.copy(printed = status.printed + 1, lastError = null, lastAt = Clock.System.now().toString()))
                // Reprints never ping.
                if (!customerPinged && !job.payload.reprint) { playPing(); customerPinged = true }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                val msg = (e.message ?: e::class.simpleName ?: "error").take(400)
                runCatching { ack(job.id, AckPrintJobInput(status = "FAILED", error = msg), bid) }
                anyFailed = true
                report(status.copy(failed = status.failed + 1, lastError = "${job.printer.name}: $msg"))
            }
        }
        /**
         * Scan again at once only after a full batch (20 or more listed) printed with no failure.
         * For example, 20 listed and 20 printed gives morePages; 20 listed with one claim skipped
         * still counts, but any failure gives none.
         */
        return CycleOutcome(anyFailed, printedTotal > 0 && !anyFailed && jobs.size >= 20)
    }

    /** In một lệnh theo đường của máy in; thiếu dòng in thì dựng phiếu dự phòng. */
    private suspend fun print(job: HostPrintJobDto) {
        val lines = toPrintLines(job.lines)
        val p = job.printer
        // máy USB không có địa chỉ: dùng máy in gắn sẵn nếu có
        val useLocal = p.connection == "USB" && p.address.isNullOrBlank() && local.available()
        val route = printerRoute(p.connection, p.address, useLocal)
        when (route) {
            is PrinterRoute.Network -> {
                val lines2 = lines ?: fallbackTicket(job, ownCols(job))
                try {
                    printToNetwork(
                        route.address,
                        lines = lines2,
                        hasCutter = p.hasCutter,
                    )
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    // máy in có thể đã đổi IP: dò lại rồi in về địa chỉ mới
                    val moved = healMovedPrinter(p, route.address, e) ?: throw e
                    printToNetwork(
                        moved, lines = lines2,
                        hasCutter = p.hasCutter,
                    )
                }
            }
            is PrinterRoute.Bluetooth, is PrinterRoute.Usb ->
                printToRoute(route, lines ?: fallbackTicket(job, ownCols(job)), hasCutter = p.hasCutter)
            PrinterRoute.BuiltIn -> {
                check(local.available()) { "No printer: give it an IP address in Admin → Printers" }
                // The built-in printer always uses a 32-column fallback ticket.
                local.print(lines ?: fallbackTicket(job, 32))
            }
        }
    }

    private fun fallbackTicket(job: HostPrintJobDto, cols: Int) =
        kitchenJobLines(job, TicketLabels.of(documentLocale()), cols)

    private fun ownCols(job: HostPrintJobDto): Int {
        val width = job.printer.paperWidth ?: job.payload.layout.paperWidth
        return colsFor(width, job.printer.printCols)
    }

    private fun report(s: PrintHostStatus) {
        status = s
        onStatus(s)
    }

    private suspend fun ack(id: String, input: AckPrintJobInput, bid: String?) {
        if (device) api.deviceAckPrintJob(id, input) else api.ackHostPrintJob(id, input, bid)
    }

    /**
     * Sóng tim: báo máy còn sống, lấy sổ máy in mới nhất; linh kiện nhận quyền một lần,
     * máy thường nhận kích hoạt từ xa khi server yêu cầu.
     */
    internal suspend fun heartbeat() {
        val hid = hostId() ?: return
        val hi = PrintHostHeartbeatInput(hid, branchId(), deviceName()?.take(80), localIpv4(), "0.1.20")
        val d = runCatching {
            if (device) api.deviceHeartbeat(hi) else api.hostHeartbeat(hi)
        }.getOrNull() ?: return
        // lưu sổ máy mới nhất (tự chữa IP nhìn vào đây)
        lanPrinters = d.printers
        // chưa nhận được thì thử lại ở nhịp sau
        if (device && !tookOver) {
            // tookOver is set only on success, so a failed take-over is retried on the next
            // heartbeat.
            runCatching { api.deviceTakeOver() }.onSuccess { tookOver = true }
        }
        val cb = onActivated
        if (!d.activate || device || cb == null || activating) return
        // This is reset in finally, even if cb throws. Only the claim is wrapped in runCatching.
        activating = true
        try {
            runCatching { api.claimHostActivation(hid) }.getOrNull()?.let { cb(it) }
        } finally { activating = false }
    }

    /**
     * Trả lời lệnh từ xa: ACTIVATE (gửi sóng tim ngay), SCAN (quét máy in LAN),
     * TEST (in phiếu thử tới một địa chỉ LAN riêng).
     */
    internal suspend fun answer(cmd: RealtimeEvent.PrinterCommand) {
        val hid = hostId() ?: return
        val bid = branchId()
        // The command is accepted when either branch id is null.
        if (cmd.branchId != null && bid != null && cmd.branchId != bid) return
        if (cmd.type == "ACTIVATE") {
            // In device mode ACTIVATE does nothing and sends no result.
            if (!device) heartbeat()
            return
        }
        val ip = localIpv4()
        val result = when (cmd.type) {
            "SCAN" -> PrinterRemoteResultInput(hid, deviceName(), ip, found = runCatching { scanLanPrinters() }.getOrDefault(emptyList()))
            "TEST" -> {
                // chỉ in thử tới địa chỉ LAN riêng
                val host = cmd.address?.trim()?.takeIf { isPrivateLanAddress(it) } ?: return
                val printed = runCatching { printToNetwork(host, testTicketLines(host)) }
                PrinterRemoteResultInput(
                    hid, deviceName(), ip,
                    ok = printed.isSuccess,
                    error = printed.exceptionOrNull()?.let { (it.message ?: it::class.simpleName ?: "error").take(300) },
                )
            }
            else -> return // loại lệnh khác: bỏ qua, không trả kết quả
        }
        if (device) api.deviceRemoteResult(cmd.id, result) else api.hostRemoteResult(cmd.id, result)
    }

    /**
     * Máy in mạng không phản hồi ở địa chỉ cũ: quét LAN tìm địa chỉ mới của nó, báo server,
     * cập nhật sổ máy và trả địa chỉ mới; null nếu không chữa được.
     */
    internal suspend fun healMovedPrinter(printer: HostPrinterDto, address: String, error: Exception): String? {
        // Healing needs a host id and an unreachable-type error.
        if (hostId() == null || !isUnreachablePrintError(error)) return null
        val now = nowMs()
        val last = lastHeal[printer.id]
        if (last != null && now - last < 300_000L) return null
        // The time is stamped before probing, so an attempt that finds nothing still blocks this
        // printer for 300 000 ms (5 minutes).
        lastHeal[printer.id] = now
        val (ip, port) = splitPrinterAddress(address)
        // máy còn trả lời ở địa chỉ cũ → không phải đổi IP
        if (probePrinter(ip, port, 1500)) return null
        // làm mới sổ máy in trước khi so
        heartbeat()
        val known = lanPrinters ?: return null
        val found = runCatching { scanLanPrinters(port) }.getOrDefault(emptyList())
        // Addresses of other known printers are excluded, so one printer never takes another's
        // address.
        val others = known.filter { it.id != printer.id }.map { it.address }
        val moved = movedPrinterAddress(address, found, others) ?: return null
        val saved = runCatching {
            if (device) api.devicePrinterMoved(printer.id, address, moved)
            else api.hostPrinterMoved(printer.id, address, moved, branchId())
        }
        // The new address is used only after the server accepts the move.
        if (saved.exceptionOrNull() != null) return null
        lanPrinters = known.map { if (it.id == printer.id) it.copy(address = moved) else it }
        report(status.copy(notice = tr("Máy in {0} đổi IP {1} → {2}, đã tự cập nhật", printer.name, address, moved)))
        return moved
    }
}
