// Stand-in for the POS backend, which cannot be had here: its seed data, in this one file. One shop
// with one branch, a manager and a cashier (email, password, PIN), a menu with categories,
// sub-categories, modifiers and a combo, tables in two zones, a discount, a customer, a reservation,
// a cash machine, a kitchen printer, activation codes, the card terminal's stores, the published
// app release and a few addresses for the address search.
package co.velrario.pos.stub

import co.velrario.pos.BuildInfo
import co.velrario.pos.LatestApp
import co.velrario.pos.data.DiscountDto
import co.velrario.pos.data.KitchenBranchSettingsDto
import co.velrario.pos.data.ReceiptBusinessDto
import co.velrario.pos.data.ReservationDto
import co.velrario.pos.data.TeyaBranchLinkDto
import java.time.Instant
import java.time.temporal.ChronoUnit
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

/**
 * Fills a Db with fixed sample rows in one pass. Seed's constants hold the login credentials and
 * activation codes that the user rows and activationCodes reuse. The manager's permissions are the
 * cashier's STAFF list plus five more.
 */
object Seed {
    const val MANAGER_EMAIL = "manager@lipa.example"
    const val MANAGER_PASSWORD = "manager123"
    const val MANAGER_PIN = "1234"
    const val CASHIER_EMAIL = "cashier@lipa.example"
    const val CASHIER_PASSWORD = "cashier123"
    const val CASHIER_PIN = "5678"
    /** A code that activates a kitchen print host, and one meant for another screen. */
    const val PRINT_HOST_CODE = "KITCHEN1"
    const val DISPLAY_CODE = "DISPLAY1"
}

private val STAFF = listOf("orders.write", "cash.shift", "cash.withdraw.ask")
private val MANAGER = STAFF + listOf("cash.withdraw.request", "cash.withdraw.approve", "cash.manage", "settings.manage", "reports.view")

fun seed(db: Db) = with(db) {
    business = ReceiptBusinessDto("Kavárna Lípa s.r.o.", vatNumber = "CZ27182818", companyId = "27182818")
    branches += Branch(
        "b1", "Lípa Centrum", "Náměstí Míru 12, 120 00 Praha 2", "+420 222 111 000", requireDineInTable = true,
        settings = KitchenBranchSettingsDto("b1", autoPrintReceipt = true, tipsEnabled = true, documentLocale = "cs"),
        teya = TeyaBranchLinkDto("b1", "Lípa Centrum", posTips = true),
    )
    brirovio = co.velrario.pos.data.BrirovioPosConfigDto(enabled = true) // tap to pay on this device, in the sandbox
    users += User("u1", Seed.MANAGER_EMAIL, Seed.MANAGER_PASSWORD, "Marta Nováková", "MANAGER", MANAGER, "b1", Seed.MANAGER_PIN)
    users += User("u2", Seed.CASHIER_EMAIL, Seed.CASHIER_PASSWORD, "Tomáš Dvořák", "CASHIER", STAFF, "b1", Seed.CASHIER_PIN)

    categories += Category("c1", L("Jídlo", "Food", "Đồ ăn"), "food")
    categories += Category("c2", L("Pizza"), "pizza", parent = "c1")
    categories += Category("c3", L("Burgery", "Burgers", "Bánh burger"), "burgers", parent = "c1")
    categories += Category("c4", L("Nápoje", "Drinks", "Đồ uống"), "drinks")
    categories += Category("c5", L("Káva", "Coffee", "Cà phê"), "coffee", parent = "c4")
    val size = Group("g1", L("Velikost", "Size", "Cỡ"), required = true, min = 1, max = 1, options = listOf(
        Option("m1", L("32 cm"), "0.00"), Option("m2", L("45 cm"), "80.00")))
    val extra = Group("g2", L("Navíc", "Extras", "Thêm"), required = false, min = 0, max = 3, options = listOf(
        Option("m3", L("Sýr", "Cheese", "Phô mai"), "25.00"), Option("m4", L("Slanina", "Bacon", "Thịt xông khói"), "30.00"),
        Option("m5", L("Jalapeño"), "15.00")))
    val milk = Group("g3", L("Mléko", "Milk", "Sữa"), required = false, min = 0, max = 1, options = listOf(
        Option("m6", L("Ovesné", "Oat", "Yến mạch"), "15.00"), Option("m7", L("Bez laktózy", "Lactose-free", "Không lactose"), "10.00")))
    products += Product("p1", L("Margherita"), "189.00", 12, "c2", "Kuchyně", listOf(size, extra))
    products += Product("p2", L("Prosciutto"), "229.00", 12, "c2", "Kuchyně", listOf(size, extra))
    products += Product("p3", L("Hovězí burger", "Beef burger", "Burger bò"), "219.00", 12, "c3", "Kuchyně", listOf(extra))
    products += Product("p4", L("Hranolky", "Fries", "Khoai tây chiên"), "69.00", 12, "c1", "Kuchyně")
    products += Product("p5", L("Espresso"), "59.00", 12, "c5", "Bar", listOf(milk))
    products += Product("p6", L("Cappuccino"), "75.00", 12, "c5", "Bar", listOf(milk))
    products += Product("p7", L("Domácí limonáda", "Lemonade", "Nước chanh"), "65.00", 12, "c4", "Bar")
    products += Product("p8", L("Pivo 0,5 l", "Beer 0.5 l", "Bia 0,5 l"), "69.00", 21, "c4", "Bar")
    products += Product("p9", L("Tiramisu"), "99.00", 12, "c1", "Kuchyně", status = "OUT_OF_STOCK")
    combos += Combo("k1", L("Burger menu", "Burger meal", "Combo burger"), "279.00", 12,
        listOf(ComboItem("ci1", "p3", groups = listOf(extra)), ComboItem("ci2", "p4"), ComboItem("ci3", "p7")))
    discounts += DiscountDto("d1", code = "STALY10", name = "Stálý host 10 %", type = "PERCENT", value = "10")

    tables += listOf(Table("t1", "1", 4, "Sál", "b1"), Table("t2", "2", 4, "Sál", "b1"), Table("t3", "3", 2, "Sál", "b1"),
        Table("t4", "4", 6, "Sál", "b1"), Table("t5", "T1", 4, "Terasa", "b1"), Table("t6", "T2", 2, "Terasa", "b1"))
    customers += Customer("cu1", "Jana Svobodová", "+420 601 234 567", "jana.svobodova@example.com", "Korunní 5, 120 00 Praha 2")
    reservations += ReservationDto("r1", "Petr Malý", "+420 777 100 200", 4,
        Instant.now().plus(1, ChronoUnit.HOURS).truncatedTo(ChronoUnit.MINUTES).toString(), "CONFIRMED",
        timeZone = "Europe/Prague", tableId = "t4", tableName = "4")

    machines += Machine("cm1", "Pokladní automat", "b1", online = true, live = true, cash = 20_000)
    printers += Printer("pr1", "Kuchyně", "b1", "NETWORK", "127.0.0.1:9100", stationNames = listOf("Kuchyně"))
    activationCodes[Seed.PRINT_HOST_CODE] = "PRINT_HOST"
    activationCodes[Seed.DISPLAY_CODE] = "CUSTOMER_DISPLAY"
    teyaStores["s1:Lípa Centrum"] = listOf("tm1" to "Acme Till", "tm2" to "Terasa")
    latestApp = LatestApp(BuildInfo.VERSION_CODE, BuildInfo.VERSION)

    fun address(street: String, no: String, zip: String, city: String, lon: Double, lat: Double) = addresses.add(buildJsonObject {
        put("type", "Feature")
        putJsonObject("geometry") { put("type", "Point"); putJsonArray("coordinates") { add(lon); add(lat) } }
        putJsonObject("properties") {
            put("osm_key", "building"); put("street", street); put("housenumber", no); put("postcode", zip)
            put("city", city); put("countrycode", "CZ")
        }
    })
    fun place(city: String, lon: Double, lat: Double, extent: List<Double>) = addresses.add(buildJsonObject {
        put("type", "Feature")
        putJsonObject("geometry") { put("type", "Point"); putJsonArray("coordinates") { add(lon); add(lat) } }
        putJsonObject("properties") {
            put("osm_key", "place"); put("osm_value", "city"); put("name", city); put("countrycode", "CZ")
            putJsonArray("extent") { extent.forEach { add(it) } }
        }
    })
    address("Korunní", "5", "120 00", "Praha", 14.4400, 50.0755)
    address("Korunní", "48", "120 00", "Praha", 14.4480, 50.0752)
    address("Náměstí Míru", "12", "120 00", "Praha", 14.4373, 50.0753)
    address("Vinohradská", "30", "120 00", "Praha", 14.4390, 50.0770)
    address("Masarykova", "10", "602 00", "Brno", 16.6090, 49.1930)
    address("Korunní", "7", "602 00", "Brno", 16.5900, 49.2000)
    place("Praha", 14.4205, 50.0875, listOf(14.2244, 50.1774, 14.7068, 49.9419))
    place("Brno", 16.6078, 49.1952, listOf(16.4281, 49.2944, 16.7278, 49.1096))
}
