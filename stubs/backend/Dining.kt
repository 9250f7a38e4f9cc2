// Stand-in for the POS backend, which cannot be had here: customers, tables (occupied by their open
// order, moved and merged, a party seated), reservations and notifications.
package co.velrario.pos.stub

import co.velrario.pos.data.CreateCustomerInput
import co.velrario.pos.data.CustomerDto
import co.velrario.pos.data.CustomerPageDto
import co.velrario.pos.data.MergeTableInput
import co.velrario.pos.data.SeatReservationDto
import co.velrario.pos.data.SeatReservationInput
import co.velrario.pos.data.SeatedOrderRef
import co.velrario.pos.data.TableDto
import co.velrario.pos.data.TableOrderDto
import co.velrario.pos.data.TablePartyInput
import co.velrario.pos.data.TransferTableInput
import java.time.Instant
import java.time.temporal.ChronoUnit

private fun Customer.dto() = CustomerDto(id, name, phone, email, address)

fun Db.tableDto(t: Table): TableDto {
    val o = orderAt(t.id)
    val booked = reservations.firstOrNull {
        it.tableId == t.id && it.status == "CONFIRMED" && Instant.parse(it.startTime) < Instant.now().plus(2, ChronoUnit.HOURS)
    }
    return TableDto(
        t.id, t.name, t.capacity, if (o != null) "OCCUPIED" else if (booked != null) "RESERVED" else "AVAILABLE", t.zone,
        o?.let {
            TableOrderDto(it.id, it.publicId, it.status, s(it.totals.total), it.lines.sumOf { l -> l.quantity }, it.due <= 0 && it.payments.isNotEmpty(),
                it.paymentStatus, it.partySize, (listOfNotNull(it.tableId) + it.mergedTables).filter { id -> id != t.id })
        },
        booked?.startTime,
    )
}

fun Api.dining() {
    get("/customers") {
        val q = query("q")
        val found = db.customers.filter { c -> q == null || listOfNotNull(c.name, c.phone, c.email).any { it.contains(q, true) } }
        user
        CustomerPageDto(found.map { it.dto() }, found.size)
    }
    post("/customers") {
        val i = body<CreateCustomerInput>()
        need("orders.write")
        if (i.name.isBlank()) throw Fail(400, "NAME_REQUIRED", "Name is required")
        val digits = i.phone?.filter { it.isDigit() }.orEmpty()
        if (digits.isNotEmpty() && db.customers.any { it.phone?.filter { d -> d.isDigit() } == digits })
            throw Fail(409, "PHONE_TAKEN", "A customer with this phone number already exists")
        Customer(db.id("cu"), i.name.trim(), i.phone?.trim()?.ifEmpty { null }, i.email?.trim()?.ifEmpty { null })
            .also { db.customers += it }.dto()
    }

    get("/tables") { db.tables.filter { it.branchId == user.branchId }.map { db.tableDto(it) } }
    post("/tables/{id}/transfer") {
        val to = body<TransferTableInput>().toTableId
        val from = path("id")
        need("orders.write")
        if (to == from) throw Fail(400, "SAME_TABLE", "Cannot transfer to the same table")
        val o = db.orderAt(from) ?: throw Fail(409, "NO_OPEN_ORDER", "No open order at this table")
        db.tableFor(o, to, o.type, o.branchId)
        if (o.tableId == from) o.tableId = to else o.mergedTables[o.mergedTables.indexOf(from)] = to
        db.sync("tables", "orders", branchId = o.branchId)
    }
    // Merging puts this table's order (or, with none there, the table itself) into the other table's order;
    // a free other table joins this table's order.
    post("/tables/{id}/merge") {
        val with = body<MergeTableInput>().withTableId
        val from = path("id")
        need("orders.write")
        if (with == from) throw Fail(400, "SAME_TABLE", "Cannot transfer to the same table")
        val target = db.tables.firstOrNull { it.id == with } ?: throw Fail(404, "TABLE_NOT_FOUND", "Target table not found")
        val table = db.tables.first { it.id == from }
        val a = db.orderAt(from)
        val b = db.orderAt(with) ?: run {
            // A free target table joins this table's order instead.
            val own = a ?: throw Fail(409, "NO_OPEN_ORDER", "No open order at this table")
            if (own.type != "DINE_IN") throw Fail(409, "NOT_DINE_IN", "Only dine-in orders merge")
            own.mergedTables += with
            db.sync("tables", "orders", branchId = own.branchId)
            return@post
        }
        if (a == b) throw Fail(409, "SAME_ORDER", "Tables already share one order")
        if (table.branchId != target.branchId) throw Fail(409, "CROSS_BRANCH", "Tables of two branches")
        if (b.type != "DINE_IN" || (a != null && a.type != "DINE_IN")) throw Fail(409, "NOT_DINE_IN", "Only dine-in orders merge")
        if (a == null) b.mergedTables += from else {
            b.lines += a.lines; b.payments += a.payments
            b.mergedTables += listOfNotNull(a.tableId) + a.mergedTables
            a.lines.clear(); a.payments.clear()
            a.status = "CANCELLED"; a.cancelReason = "MERGED"
        }
        db.sync("tables", "orders", branchId = b.branchId)
    }
    put("/tables/{id}/party") {
        val n = body<TablePartyInput>().partySize
        need("orders.write")
        if (n !in 1..100) throw Fail(400, "BAD_PARTY_SIZE", "Party size must be 1 to 100")
        // A party at a free table is seated there: an empty dine-in order holds it, as a seated reservation's does.
        val o = db.orderAt(path("id")) ?: run {
            db.tableFor(null, path("id"), "DINE_IN", user.branchId)
            db.newOrder(user, "DINE_IN", "POS", "PENDING", path("id")).also { db.orders += it }
        }
        o.partySize = n
        db.sync("tables", "orders", branchId = o.branchId)
    }

    get("/reservations/arrivals") {
        val b = db.tables.filter { it.branchId == user.branchId }.map { it.id }
        val until = Instant.now().truncatedTo(ChronoUnit.DAYS).plus(1, ChronoUnit.DAYS)
        db.reservations.filter { it.status == "CONFIRMED" && (it.tableId == null || it.tableId in b) && Instant.parse(it.startTime) < until }
            .sortedBy { it.startTime }
    }
    post("/reservations/{id}/seat") {
        val i = body<SeatReservationInput>()
        need("orders.write")
        val r = db.reservations.firstOrNull { it.id == path("id") } ?: throw Fail(404, "NOT_FOUND", "No such reservation")
        if (r.status != "CONFIRMED") throw Fail(409, "BAD_STATUS", "Reservation is ${r.status}")
        val tableId = i.tableId ?: r.tableId ?: throw Fail(400, "TABLE_REQUIRED", "TABLE_REQUIRED")
        db.tableFor(null, tableId, "DINE_IN", user.branchId)
        val o = db.newOrder(user, "DINE_IN", "POS", "PENDING", tableId).also { it.partySize = i.partySize ?: r.partySize; it.note = r.notes }
        db.orders += o
        val seated = r.copy(status = "SEATED", tableId = tableId, tableName = db.tables.first { it.id == tableId }.name)
        db.reservations[db.reservations.indexOf(r)] = seated
        db.sync("tables", "orders", "notifications", branchId = o.branchId)
        SeatReservationDto(seated, SeatedOrderRef(o.id, o.publicId))
    }

    get("/notifications") {
        user
        db.notifications.filter { query("unread") != "true" || !it.read }.sortedByDescending { it.createdAt }
    }
    post("/notifications/{id}/read") {
        user
        db.notifications.replaceAll { if (it.id == path("id")) it.copy(read = true) else it }
        db.sync("notifications", branchId = user.branchId)
    }
    post("/notifications/read-all") {
        user
        db.notifications.replaceAll { it.copy(read = true) }
        db.sync("notifications", branchId = user.branchId)
    }
}
