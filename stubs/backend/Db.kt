// Stand-in for the POS backend, which cannot be had here: the in-memory state of the stub server
// (shop, staff, menu, orders, shifts, cash machine, printers, card terminal) and what every area
// shares: ids, clock, money in minor units, errors, the realtime fan-out.
package co.velrario.pos.stub

import co.velrario.pos.data.CashDepositDto
import co.velrario.pos.data.CashMovementDto
import co.velrario.pos.data.CashWithdrawalItemDto
import co.velrario.pos.data.DiscountDto
import co.velrario.pos.data.KitchenBranchSettingsDto
import co.velrario.pos.data.NotificationDto
import co.velrario.pos.data.OnlineOrderingStateDto
import co.velrario.pos.data.PunchDto
import co.velrario.pos.data.ReceiptBusinessDto
import co.velrario.pos.data.ReservationDto
import co.velrario.pos.data.TeyaBranchLinkDto
import co.velrario.pos.data.TeyaRefundAttentionDto
import co.velrario.pos.fromMinor
import co.velrario.pos.toMinor
import io.ktor.websocket.Frame
import java.time.Instant
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.sync.Mutex
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/** A reply other than 2xx: the status, and the body {code, message}. */
class Fail(val status: Int, val code: String, message: String = code) : Exception(message)

/** A text in the menu's three languages. */
class L(val cs: String, val en: String = cs, val vi: String = en) {
    operator fun get(lang: String?) = when (lang) { "cs" -> cs; "vi" -> vi; else -> en }
}

class User(
    val id: String, val email: String, var password: String, val name: String, val role: String,
    val permissions: List<String>, val branchId: String, var pin: String?, var punch: PunchDto? = null,
) { val manager get() = role == "MANAGER" }

class Branch(
    val id: String, val name: String, val address: String, val phone: String, val requireDineInTable: Boolean,
    var settings: KitchenBranchSettingsDto, var teya: TeyaBranchLinkDto,
)

class Category(val id: String, val name: L, val slug: String, val parent: String? = null)
class Option(val id: String, val name: L, val price: String)
class Group(val id: String, val name: L, val required: Boolean, val min: Int, val max: Int?, val options: List<Option>)
class Product(
    val id: String, val name: L, val price: String, val vat: Int, val categoryId: String, val station: String,
    val groups: List<Group> = emptyList(), var status: String = "PUBLISHED",
)
class ComboItem(val id: String, val productId: String, val quantity: Int = 1, val groups: List<Group> = emptyList())
class Combo(val id: String, val name: L, val price: String, val vat: Int, val items: List<ComboItem>, var available: Boolean = true)

class Table(val id: String, val name: String, val capacity: Int, val zone: String, val branchId: String)
class Customer(val id: String, val name: String, val phone: String?, val email: String?, val address: String? = null)

/** One order line; [unit] is the gross price of one, options included. */
class Line(
    val id: String, val productId: String?, val title: String, var quantity: Int, val unit: Long,
    val options: List<Pair<String, Long>>, var note: String?, val takeaway: Boolean, val vat: Int,
    val stations: List<String>, val parts: List<String> = emptyList(),
) { val gross get() = unit * quantity }

class Pay(
    val amount: Long, val method: String, val tip: Long, val rounding: Long, val provider: String?,
    val at: String, val shiftId: String?,
)
class Ret(val amount: Long, val method: String, val reason: String, val items: List<Pair<String, Int>>, val at: String, val shiftId: String?)
/** An order discount as asked: a catalogue discount or a typed one, on the order or on one line. */
class Disc(val kind: String, val name: String?, val reason: String?, val type: String, val value: String, val itemId: String?, val min: Long = 0)

class Order(
    val id: String, val publicId: String, val callNumber: Int, val branchId: String, val channel: String,
    var type: String, var status: String, var tableId: String?, val createdAt: String, val staffName: String,
) {
    val lines = mutableListOf<Line>()
    val payments = mutableListOf<Pay>()
    val refunds = mutableListOf<Ret>()
    var discount: Disc? = null
    var note: String? = null
    var customerId: String? = null
    var fulfilment: co.velrario.pos.data.FulfilmentInput? = null
    var deliveryFee = 0L
    var partySize: Int? = null
    var mergedTables = mutableListOf<String>()
    var cancelReason: String? = null
}

class Session(
    val id: String, val branchId: String, val openedAt: String, val openedBy: String, val openingFloat: Long,
    var status: String = "OPEN", var closedAt: String? = null, var closedBy: String? = null,
    var counted: Long? = null, var number: Int = 0,
) { val movements = mutableListOf<CashMovementDto>() }

class Machine(val deviceId: String, val name: String, val branchId: String, var online: Boolean, var live: Boolean, var cash: Int = 0)

class Printer(
    val id: String, var name: String, val branchId: String, var connection: String, var address: String?,
    var paperWidth: Int = 80, var printCols: Int? = null, var hasCutter: Boolean = true,
    var stationNames: List<String> = emptyList(), var hostDeviceId: String? = null,
    var kitchen: Boolean = true, var cashier: Boolean = false, var qr: Boolean = false,
)
class Job(val id: String, val branchId: String, val printerId: String, val createdAt: String, val payload: co.velrario.pos.PrintJobPayloadDto) {
    var state = "QUEUED"; var claimedBy: String? = null; var error: String? = null; var attempts = 0
}
class Host(val hostId: String, var branchId: String?, var deviceName: String?, var localIp: String?, var lastSeen: String, var activate: Boolean = false)
class Device(val id: String, val name: String, val branchId: String, val kind: String, val token: String, var revoked: Boolean = false)
class Command(val id: String, val type: String, val branchId: String?, val address: String?, var result: JsonElement? = null)

class TeyaPay(val id: String, val amount: String, val terminalName: String?, var status: String = "PENDING", var polls: Int = 0, var statusReason: String? = null)

/** One connected realtime socket and whose it is. */
class Socket(val out: SendChannel<Frame>, val branchId: String?)

class Db {
    val lock = Mutex()
    private var seq = 0
    fun id(prefix: String) = "$prefix${++seq}"
    fun now(): String = Instant.now().toString()

    var currency = "CZK"
    lateinit var business: ReceiptBusinessDto
    val users = mutableListOf<User>()
    val tokens = mutableMapOf<String, String>()          // session token → user id
    val pushTokens = mutableMapOf<String, String>()      // push token → user id
    val branches = mutableListOf<Branch>()
    val categories = mutableListOf<Category>()
    val products = mutableListOf<Product>()
    val combos = mutableListOf<Combo>()
    val discounts = mutableListOf<DiscountDto>()
    var ordering = OnlineOrderingStateDto()
    var saleLayout: co.velrario.pos.SalePrefs? = null
    var brirovio = co.velrario.pos.data.BrirovioPosConfigDto(enabled = false)
    val tables = mutableListOf<Table>()
    val customers = mutableListOf<Customer>()
    val reservations = mutableListOf<ReservationDto>()
    val orders = mutableListOf<Order>()
    val notifications = mutableListOf<NotificationDto>()
    val sessions = mutableListOf<Session>()
    val machines = mutableListOf<Machine>()
    val withdrawals = mutableListOf<CashWithdrawalItemDto>()
    val deposits = mutableListOf<CashDepositDto>()
    val printers = mutableListOf<Printer>()
    val jobs = mutableListOf<Job>()
    val hosts = mutableMapOf<String, Host>()
    val devices = mutableListOf<Device>()
    val activationCodes = mutableMapOf<String, String>() // code → device kind
    val commands = mutableListOf<Command>()
    var teyaConnected: String? = null                    // connectedAt
    var teyaPendingPolls = -1                            // polls left of a running connect, -1 = none
    val teyaStores = mutableMapOf<String, List<Pair<String, String>>>() // store (id:name) → terminals (id, name)
    val teyaPays = mutableListOf<TeyaPay>()
    val refundsAttention = mutableListOf<TeyaRefundAttentionDto>()
    var latestApp = co.velrario.pos.LatestApp(0)
    val addresses = mutableListOf<JsonObject>()          // Photon-shaped GeoJSON features
    val outbox = mutableListOf<Pair<String, String>>()   // mails sent: address, subject
    /** Replies already given, by route and idempotency key. */
    val replies = mutableMapOf<String, Any>()
    var zCounter = 0

    // ── realtime fan-out ──
    val sockets = java.util.concurrent.CopyOnWriteArrayList<Socket>()

    fun emit(event: String, arg: JsonElement, branchId: String? = null) {
        val frame = "42" + buildJsonArray { add(kotlinx.serialization.json.JsonPrimitive(event)); add(arg) }
        for (s in sockets) if (branchId == null || s.branchId == null || s.branchId == branchId) s.out.trySend(Frame.Text(frame))
    }
    fun sync(vararg resources: String, branchId: String? = null) =
        resources.forEach { r -> emit("sync", buildJsonObject { put("resource", r) }, branchId) }

    // ── lookups ──
    fun branch(id: String?) = branches.firstOrNull { it.id == id } ?: branches.first()
    fun order(id: String) = orders.firstOrNull { it.id == id } ?: throw Fail(404, "ORDER_NOT_FOUND", "Order not found")
    fun openSession(branchId: String) = sessions.firstOrNull { it.branchId == branchId && it.status == "OPEN" }
    /** A manager's PIN, or a 403 [code]. */
    fun checkManagerPin(pin: String?, code: String = "MANAGER_PIN_REQUIRED") {
        if (pin == null) throw Fail(403, code, code)
        users.firstOrNull { it.manager && it.pin == pin } ?: throw Fail(403, "WRONG_PIN", "Wrong manager PIN")
    }
    /** Idempotent replies: the first result given under [key] on [route] is given again. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Any> once(route: String, key: String?, make: () -> T): T =
        if (key == null) make() else replies.getOrPut("$route:$key", make) as T
}

fun m(amount: String?): Long = amount?.let { toMinor(it) } ?: 0L
fun s(minor: Long): String = fromMinor(minor)
