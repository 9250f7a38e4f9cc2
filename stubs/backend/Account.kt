// Stand-in for the POS backend, which cannot be had here: sign-in and the account, the menu and the
// shop's settings, the staff clock, and the two feeds the app reads outside the API (the published
// app release and a Photon-shaped address search).
package co.velrario.pos.stub

import co.velrario.pos.data.AutoPrintInput
import co.velrario.pos.data.BranchDto
import co.velrario.pos.data.BrirovioSdkTokenDto
import co.velrario.pos.data.ChangePasswordRequest
import co.velrario.pos.data.DeletePushTokenBody
import co.velrario.pos.data.KitchenStationsDto
import co.velrario.pos.data.MeDto
import co.velrario.pos.data.MenuCategoryDto
import co.velrario.pos.data.MenuComboDto
import co.velrario.pos.data.MenuComboItemDto
import co.velrario.pos.data.MenuDto
import co.velrario.pos.data.MenuModifierGroupDto
import co.velrario.pos.data.MenuModifierOptionDto
import co.velrario.pos.data.MenuProductDto
import co.velrario.pos.data.PasswordResetRequest
import co.velrario.pos.data.PosSaleLayoutDto
import co.velrario.pos.data.PunchDto
import co.velrario.pos.data.RegisterPushTokenBody
import co.velrario.pos.data.SetPinInput
import co.velrario.pos.data.SignInRequest
import co.velrario.pos.data.SignInResultDto
import co.velrario.pos.data.TeamMemberDto
import co.velrario.pos.data.TeamPunchInput
import java.text.Normalizer
import java.time.Duration
import java.time.Instant
import java.util.UUID
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.double
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray

private val PIN = Regex("\\d{4,6}")

fun User.me() = MeDto(id, email, name, "lipa", role, role.lowercase().replaceFirstChar { it.uppercase() }, branchId, permissions, pin != null)

fun Api.account() {
    post("/auth/sign-in") {
        val i = body<SignInRequest>()
        val u = db.users.firstOrNull { it.email.equals(i.email.trim(), true) && it.password == i.password }
            ?: throw Fail(401, "INVALID_CREDENTIALS", "Invalid email or password")
        SignInResultDto(UUID.randomUUID().toString().also { db.tokens[it] = u.id })
    }
    post("/auth/sign-out") { db.tokens.remove(sessionToken); Unit }
    get("/me") { user.me() }
    // No mail leaves this stand-in: a known address gets its reset mail in the outbox; the reply never tells whether
    // the address is known.
    post("/auth/password-reset") {
        val i = body<PasswordResetRequest>()
        db.users.firstOrNull { it.email.equals(i.email.trim(), true) }?.let { db.outbox += it.email to "Password reset ${i.redirectTo}" }
    }
    post("/me/password") {
        val i = body<ChangePasswordRequest>()
        if (i.currentPassword != user.password) throw Fail(400, "WRONG_PASSWORD", "Current password is wrong")
        if (i.newPassword.length < 8) throw Fail(400, "WEAK_PASSWORD", "Password must have at least 8 characters")
        user.password = i.newPassword
        if (i.revokeOtherSessions) db.tokens.entries.removeIf { it.value == user.id && it.key != sessionToken }
    }
    put("/me/pin") {
        val i = body<SetPinInput>()
        if (user.pin != null && i.currentPin != user.pin) throw Fail(400, "WRONG_PIN", "Current PIN is wrong")
        if (!PIN.matches(i.pin)) throw Fail(400, "BAD_PIN", "PIN must have 4 to 6 digits")
        user.pin = i.pin
    }
    post("/me/push-tokens") { db.pushTokens[body<RegisterPushTokenBody>().token] = user.id; Unit }
    delete("/me/push-tokens") { db.pushTokens.remove(body<DeletePushTokenBody>().token); Unit }

    get("/team") {
        db.users.filter { it.branchId == user.branchId }
            .map { TeamMemberDto(it.id, it.name, it.email, it.role, it.me().profileName, it.pin != null, it.punch) }
    }
    post("/team/punch") {
        val i = body<TeamPunchInput>()
        val m = db.users.firstOrNull { it.id == i.userId && it.branchId == user.branchId } ?: throw Fail(404, "NOT_FOUND", "No such member")
        if (m.pin == null || m.pin != i.pin) throw Fail(403, "WRONG_PIN", "Wrong PIN")
        val p = m.punch
        val now = db.now()
        m.punch = when (i.action) {
            "CHECK_IN" -> p ?: PunchDto(now)
            "CHECK_OUT" -> null
            "BREAK_START" -> (p ?: throw Fail(409, "NOT_CHECKED_IN", "Not checked in")).copy(breakStartedAt = p.breakStartedAt ?: now)
            "BREAK_END" -> (p ?: throw Fail(409, "NOT_CHECKED_IN", "Not checked in")).let {
                val from = it.breakStartedAt ?: return@let it
                it.copy(breakStartedAt = null, breakMinutes = it.breakMinutes + Duration.between(Instant.parse(from), Instant.now()).toMinutes().toInt())
            }
            else -> throw Fail(400, "BAD_ACTION", "Unknown action ${i.action}")
        }
    }
}

fun Db.menu(lang: String?): MenuDto {
    fun groups(gs: List<Group>) = gs.map { g ->
        MenuModifierGroupDto(g.id, g.name[lang], g.required, g.min, g.max, g.options.map { MenuModifierOptionDto(it.id, it.name[lang], it.price) })
    }
    fun product(id: String) = products.first { it.id == id }
    return MenuDto(
        currency,
        categories.map { MenuCategoryDto(it.id, it.name[lang], it.slug, it.parent) },
        products.map { MenuProductDto(it.id, it.name[lang], priceWithVat = it.price, categoryId = it.categoryId, status = it.status, modifierGroups = groups(it.groups), sku = it.id) },
        combos.map { c ->
            MenuComboDto(c.id, c.name[lang], priceWithVat = c.price,
                itemsValue = s(c.items.sumOf { m(product(it.productId).price) * it.quantity }),
                available = c.available && c.items.none { product(it.productId).status == "OUT_OF_STOCK" },
                items = c.items.map { MenuComboItemDto(it.id, it.productId, product(it.productId).name[lang], it.quantity, groups(it.groups)) })
        },
    )
}

fun Api.catalogue() {
    get("/pos/menu") { user; db.menu(query("lang")) }
    get("/kitchen/stations") { KitchenStationsDto(db.branch(query("branchId") ?: user.branchId).settings) }
    get("/branches") { user; db.branches.map { BranchDto(it.id, it.name, it.address, it.requireDineInTable) } }
    get("/pos/sale-layout") { user; PosSaleLayoutDto(db.saleLayout) }
    put("/pos/sale-layout") {
        need("settings.manage")
        db.saleLayout = body<PosSaleLayoutDto>().layout
        PosSaleLayoutDto(db.saleLayout)
    }
    get("/discounts") { user; db.discounts }
    get("/online-ordering") { user; db.ordering }
    put("/branches/{id}/auto-print") {
        user
        val b = db.branch(path("id"))
        b.settings = b.settings.copy(autoPrintReceipt = body<AutoPrintInput>().autoPrintReceipt)
    }
    get("/pos/brirovio-config") { user; db.brirovio }
    // The card SDK's merchant token: a fresh one for each sign-in of the SDK.
    post("/pos/brirovio/sdk-token") { user; BrirovioSdkTokenDto(UUID.randomUUID().toString(), db.brirovio.production) }
}

/** The published release, and a Photon-shaped search over the seeded addresses and places. */
fun Api.extras() {
    get("/pos/latest.json") { db.latestApp }
    get("/photon/api/") {
        fun fold(t: String) = Normalizer.normalize(t, Normalizer.Form.NFD).replace(Regex("\\p{M}"), "").lowercase()
        val words = fold(query("q").orEmpty()).split(' ', ',').filter { it.isNotBlank() }
        val box = query("bbox")?.split(',')?.map { it.toDouble() }
        // Only the exact value place is understood here, as a filter on the feature's osm_key;
        // Photon also takes key:value and negated forms in osm_tag, which this stub does not
        // apply, so any other value filters nothing.
        val placesOnly = query("osm_tag") == "place"
        // Each query word must occur as a plain substring of the folded name, street, house
        // number, postcode and city, and the matches keep seed order; Photon itself ranks its
        // results by relevance, which this search does not, and a missing or blank q gives an
        // empty collection.
        val found = db.addresses.filter { f ->
            val p = f["properties"]!!.jsonObject
            fun str(k: String) = p[k]?.jsonPrimitive?.content.orEmpty()
            val text = fold(listOf("name", "street", "housenumber", "postcode", "city").joinToString(" ") { str(it) })
            val (lon, lat) = f["geometry"]!!.jsonObject["coordinates"]!!.jsonArray.map { it.jsonPrimitive.double }
            words.isNotEmpty() && words.all { it in text } && (!placesOnly || str("osm_key") == "place") &&
                (box == null || (lon in box[0]..box[2] && lat in box[1]..box[3]))
        }.take(query("limit")?.toInt() ?: 10)
        buildJsonObject { put("type", "FeatureCollection"); putJsonArray("features") { found.forEach { add(it) } } }
    }
}

val Req.sessionToken: String? get() = call.request.headers["Authorization"]?.substringAfter("Bearer ", "")?.ifEmpty { null }
