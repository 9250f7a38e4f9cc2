/*
 * Exercises ApiClient against a BackendStub that is started before each test and stopped after it,
 * so no orders, sessions or tokens carry from one test to the next. Tokens live in a TokenStore,
 * and the auth scheme is fixed when a client is built. client() builds a client with a chosen
 * store and scheme, fails() runs a suspend call and returns the ApiException it must throw, and
 * signedIn() returns a client that already holds a token. The tests cover how the token is stored
 * and sent, device clients, how refusals carry status and code, and one decoding round trip per
 * API area.
 */
package co.velrario.pos.data

import co.velrario.pos.DeviceTokenStore
import co.velrario.pos.PrintHostHeartbeatInput
import co.velrario.pos.stub.BackendStub
import co.velrario.pos.stub.Seed
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** ApiClient against the backend stand-in, in-process on 127.0.0.1 (Robolectric: Ktor takes the Android jar on the class path for Android). */
@RunWith(RobolectricTestRunner::class)
class ApiClientTest {
    /**
     * Assigned in start before each test, so every test talks to its own server and base URL.
     */
    private lateinit var server: BackendStub.Running

    @Before fun start() { server = BackendStub.start() }
    @After fun stop() = server.stop()

    /**
     * Each call gets its own empty MemoryTokenStore by default, so two clients share a session
     * only when one store is passed to both.
     */
    private fun client(tokens: TokenStore = MemoryTokenStore(), scheme: String = "Bearer") = ApiClient(tokens, scheme, server.baseUrl)

    /**
     * assertThrows takes a plain lambda, so runBlocking bridges the suspend call; the test fails
     * if the block returns normally or throws any other type.
     */
    private fun <T> fails(block: suspend () -> T): ApiException = assertThrows(ApiException::class.java) { runBlocking { block() } }

    /**
     * The sign-in runs to completion before the client is returned, so callers start with a stored
     * token.
     */
    private fun signedIn(email: String = Seed.MANAGER_EMAIL, password: String = Seed.MANAGER_PASSWORD) =
        client().also { runBlocking { it.signIn(email, password) } }

    @Test
    fun signInStoresTheTokenAndSendsItAsBearer() = runBlocking {
        val tokens = MemoryTokenStore()
        val api = client(tokens)
        assertFalse(api.hasSession)
        api.signIn(Seed.MANAGER_EMAIL, Seed.MANAGER_PASSWORD)
        assertTrue(api.hasSession)
        assertEquals(Seed.MANAGER_EMAIL, api.me().email)
        // The same token under the device scheme opens no staff route.
        assertEquals(401, fails { client(MemoryTokenStore(tokens.load()), "Device").me() }.status)
        // Signing out empties the store itself, not just the client's view of it.
        api.signOut()
        assertNull(tokens.load())
    }

    @Test
    fun deviceClientSendsItsTokenAsDevice() = runBlocking {
        val activation = signedIn().activatePrintHost(Seed.PRINT_HOST_CODE)
        // The device client reads its token from the lambda given to DeviceTokenStore and sends it
        // under the scheme named by deviceScreen.
        val device = ApiClient(tokenStore = DeviceTokenStore { activation.token }, deviceScreen = "Device", baseUrl = server.baseUrl)
        device.deviceTakeOver()
        assertTrue(device.deviceHeartbeat(PrintHostHeartbeatInput("host-1")).printers.isNotEmpty())
        // The reverse of the staff case: the activation token sent under the default Bearer scheme
        // is refused on a device route.
        assertEquals(401, fails { client(MemoryTokenStore(activation.token)).devicePrintJobs() }.status)
    }

    @Test
    fun refusalsArriveAsApiExceptionWithStatusAndCode() = runBlocking {
        // A wrong password surfaces as an ApiException with 401, not as a returned value.
        assertEquals(401, fails { client().signIn(Seed.MANAGER_EMAIL, "wrong") }.status)
        val api = signedIn(Seed.CASHIER_EMAIL, Seed.CASHIER_PASSWORD)
        // Each createOrder in this class carries its own idempotency key ("k1", "k2").
        val order = api.createOrder(CreateOrderInput(type = "TAKEAWAY", items = listOf(OrderItemInput("p1", 1, options = listOf("m1"))), idempotencyKey = "k1"))
        // A cashier cancelling without managerPin is refused; comparing a Pair checks status and
        // code in one assertion.
        val e = fails { api.cancelOrder(order.id, CancelOrderInput(reason = "guest left")) }
        assertEquals(403 to "MANAGER_PIN_REQUIRED", e.status to e.code)
        // The same cancel succeeds once the seeded manager PIN is supplied.
        api.cancelOrder(order.id, CancelOrderInput(reason = "guest left", managerPin = Seed.MANAGER_PIN))
        // startsWith accepts any status beginning with CANCEL rather than one exact value.
        assertTrue(api.order(order.id).status.startsWith("CANCEL"))
    }

    @Test
    fun oneRequestPerAreaDecodesIntoItsDto() = runBlocking {
        val api = signedIn()
        assertTrue(api.staffMenu("cs").products.any { it.id == "p1" })
        val order = api.createOrder(CreateOrderInput(type = "TAKEAWAY", items = listOf(OrderItemInput("p1", 2, options = listOf("m1"))), idempotencyKey = "k2"))
        assertEquals(order.total, api.order(order.id).total)
        // single() also asserts that the receipt holds exactly one line, whose quantity matches
        // the 2 ordered.
        assertEquals(2, api.receipt(order.id).items.single().quantity)
        assertTrue(api.customers("").isNotEmpty())
        // The seeded tables must span at least two zones.
        assertTrue(api.tables().map { it.zone }.distinct().size >= 2)
        // The opening float is sent as the string "1000.00"; the next line expects exactly one
        // open session for branch b1.
        api.openCashSession(OpenCashSessionInput("1000.00", "k3", "b1"))
        assertEquals("OPEN", api.cashSessions("b1").single().status)
        // The report arrives as bytes; read as text it must start with the PDF header, and the
        // wide time range covers whatever the seed holds.
        assertTrue(String(api.taxReportPdf("b1", "2020-01-01T00:00:00Z", "2099-01-01T00:00:00Z", "cs")).startsWith("%PDF"))
        assertTrue(api.team().any { it.email == Seed.CASHIER_EMAIL })
        assertEquals("b1", api.teyaStatus().branches.single().id)
        assertTrue(api.cashMachines().isNotEmpty())
        assertTrue(api.printSetup("b1").printers.isNotEmpty())
    }
}
