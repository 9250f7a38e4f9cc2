/*
 * Wraps each backend endpoint in a one-line suspend method that picks the HTTP verb, path, query
 * and JSON body, then funnels everything through send. Every request passes through the same
 * OkHttp-backed Ktor client: JSON negotiation, fixed timeouts, and a request hook that hands each
 * outgoing request to applyBearerAuth before it leaves. Only signIn and signOut/forget change the
 * stored token that later requests depend on. The print-host methods come in two families: one
 * carries an optional branchId query for a staff session, the other uses /device paths with no
 * branch at all.
 */
package co.velrario.pos.data

import co.velrario.pos.AckPrintJobInput
import co.velrario.pos.ActivateDeviceInput
import co.velrario.pos.BuildInfo
import co.velrario.pos.CashTender
import co.velrario.pos.DeviceActivationDto
import co.velrario.pos.HostPrintJobDto
import co.velrario.pos.PrintHostActivateInput
import co.velrario.pos.PrintHostHeartbeatDto
import co.velrario.pos.PrintHostHeartbeatInput
import co.velrario.pos.PrintLine
import co.velrario.pos.PrintSetupViewDto
import co.velrario.pos.PrinterMovedInput
import co.velrario.pos.PrinterRemoteResultInput
import co.velrario.pos.PrinterRouteAssignmentInput
import co.velrario.pos.ReceiptLinesDto
import co.velrario.pos.SalePrefs
import co.velrario.pos.SaveAttachedPrinterInput
import co.velrario.pos.SaveAttachedPrinterResult
import co.velrario.pos.SaveNetworkPrinterInput
import co.velrario.pos.TableMove
import co.velrario.pos.UpdatePrinterAddressInput
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.api.createClientPlugin
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.parameter
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import io.ktor.serialization.kotlinx.json.json
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * The POS backend over HTTP. Each call sends one request and decodes the reply; a non-2xx reply
 * throws [ApiException] with the status and the body's code and message. The token from [tokens]
 * goes out on every request as "<scheme> <token>": "Bearer" for staff, "Device" for a print host
 * activated as a device.
 */
class ApiClient(
    tokenStore: TokenStore,
    deviceScreen: String = "Bearer",
    private val baseUrl: String = BuildInfo.API_BASE,
) {
    /**
     * Internal rather than private, so code elsewhere in the module can read the store that signIn
     * writes and forget clears.
     */
    internal val tokens: TokenStore = tokenStore
    /**
     * Set from the oddly named deviceScreen parameter, which defaults to "Bearer"; nothing in this
     * class changes it after construction.
     */
    internal val authScheme: String = deviceScreen

    /** A token is stored, so the session can be resumed without signing in. */
    val hasSession: Boolean get() = tokens.load() != null

    /**
     * Built once per ApiClient and shared by every call, so the plugins below apply to all
     * requests without exception.
     */
    private val http = HttpClient(OkHttp) {
        expectSuccess = false // non-2xx replies become ApiException in send
        // Uses the shared velrarioJson configuration for both request bodies and decoded replies,
        // and failure parses error bodies with the same instance.
        install(ContentNegotiation) { json(velrarioJson) }
        // A request that cannot connect within 10 s, or does not finish within 30 s, fails with
        // Ktor's timeout exception rather than ApiException.
        install(HttpTimeout) { connectTimeoutMillis = 10_000; requestTimeoutMillis = 30_000 }
        // Runs on every outgoing request before it is sent, including sign-in and password reset,
        // handing the request builder to applyBearerAuth.
        install(createClientPlugin("BearerAuth") { onRequest { request, _ -> this@ApiClient.applyBearerAuth(request) } })
    }

    /**
     * Inline with a reified T so res.body() knows the target type at each call site; every helper
     * below and the few direct callers end up here.
     */
    private suspend inline fun <reified T> send(method: HttpMethod, path: String, setup: HttpRequestBuilder.() -> Unit): T {
        // Trimming trailing slashes from baseUrl avoids a double slash, because every path here
        // begins with '/': a base of "api/" plus "/me" gives "api/me". The method is assigned
        // before setup runs, so setup cannot accidentally override it.
        val res = http.request(baseUrl.trimEnd('/') + path) { this.method = method; setup() }
        // Any status outside 200–299 stops here, so no caller ever tries to decode an error body
        // as its success type.
        if (!res.status.isSuccess()) throw failure(res)
        return res.body()
    }

    /** The reply body's {code, message}; a body without them gives an empty message and no code. */
    private suspend fun failure(res: HttpResponse): ApiException {
        // A body that is empty, not JSON, or a JSON array or scalar leaves o null instead of
        // throwing, so a broken error reply still becomes an ApiException.
        val o = runCatching { velrarioJson.parseToJsonElement(res.bodyAsText()).jsonObject }.getOrNull()
        // A key that is missing, holds JSON null, or holds an object or array all give null,
        // because jsonPrimitive throws on non-primitives and runCatching absorbs that.
        fun str(key: String) = o?.get(key)?.let { runCatching { it.jsonPrimitive.contentOrNull }.getOrNull() }
        // For example, a 409 with {"code":"X","message":"m"} gives ApiException(409, "m", "X"),
        // while a 502 HTML page gives ApiException(502, "", null).
        return ApiException(res.status.value, str("message") ?: "", str("code"))
    }

    /**
     * B is reified so setBody records the body's static type, which the JSON serializer needs in
     * order to pick the right serializer.
     */
    private inline fun <reified B> HttpRequestBuilder.jsonBody(body: B) { contentType(ContentType.Application.Json); setBody(body) }

    /**
     * Ktor's parameter skips null values, so optional filters such as branchId are left out of the
     * URL instead of being sent as "null".
     */
    private suspend inline fun <reified T> get(path: String, vararg query: Pair<String, Any?>): T =
        send(HttpMethod.Get, path) { for ((k, v) in query) parameter(k, v) }
    /**
     * Sends no body and no Content-Type, which is how the action endpoints below are called.
     */
    private suspend inline fun <reified T> post(path: String): T = send(HttpMethod.Post, path) {}
    /**
     * The two type parameters are given explicitly where inference cannot see them, as in signIn.
     */
    private suspend inline fun <reified T, reified B> post(path: String, body: B): T = send(HttpMethod.Post, path) { jsonBody(body) }
    private suspend inline fun <reified T, reified B> put(path: String, body: B): T = send(HttpMethod.Put, path) { jsonBody(body) }
    private suspend inline fun <reified T, reified B> patch(path: String, body: B): T = send(HttpMethod.Patch, path) { jsonBody(body) }
    /**
     * Like the bodiless post, this sends nothing beyond the path; deletePushToken calls send
     * directly because it needs a body.
     */
    private suspend inline fun <reified T> delete(path: String): T = send(HttpMethod.Delete, path) {}

    // --- Session, account, push ---------------------------------------------
    suspend fun signIn(email: String, password: String) =
        tokens.save(post<SignInResultDto, SignInRequest>("/auth/sign-in", SignInRequest(email, password)).token)

    /** The session ends locally whatever the server answers. */
    suspend fun signOut() {
        // Cancellation is rethrown so coroutine cancellation still propagates, and in that case
        // forget below is skipped. Every other failure, whether network or ApiException, is
        // swallowed.
        try { post<Unit>("/auth/sign-out") } catch (e: CancellationException) { throw e } catch (_: Exception) {}
        // Reached after a reply of any status, or after a non-cancellation failure.
        forget()
    }

    /** Drops the stored token; no request. */
    fun forget() = tokens.save(null)

    /**
     * The remaining account calls decode to Unit, so their only outcome is success or an
     * exception.
     */
    suspend fun me(): MeDto = get("/me")
    suspend fun requestPasswordReset(email: String): Unit =
        post("/auth/password-reset", PasswordResetRequest(email, "${BuildInfo.POS_WEB}/reset-password"))
    /**
     * Named arguments are used because the request's constructor order differs from this method's
     * (current, new) order.
     */
    suspend fun changePassword(current: String, new: String): Unit =
        post("/me/password", ChangePasswordRequest(newPassword = new, currentPassword = current))
    suspend fun setPin(pin: String, currentPin: String?): Unit = put("/me/pin", SetPinInput(pin, currentPin))
    suspend fun registerPushToken(body: RegisterPushTokenBody): Unit = post("/me/push-tokens", body)
    /**
     * DELETE with a JSON body naming which token to remove, built through send because the delete
     * helper takes no body.
     */
    suspend fun deletePushToken(token: String): Unit = send(HttpMethod.Delete, "/me/push-tokens") { jsonBody(DeletePushTokenBody(token)) }

    // --- Catalogue, settings ------------------------------------------------
    suspend fun staffMenu(lang: String): MenuDto = get("/pos/menu", "lang" to lang)
    /**
     * Fetches the kitchen stations reply but returns only its settings part, which may be null;
     * the station list itself is discarded.
     */
    suspend fun posSettings(): KitchenBranchSettingsDto? = get<KitchenStationsDto>("/kitchen/stations").settings
    suspend fun branches(): List<BranchDto> = get("/branches")
    suspend fun posSaleLayout(): PosSaleLayoutDto = get("/pos/sale-layout")
    suspend fun setPosSaleLayout(layout: SalePrefs?): Unit = put("/pos/sale-layout", PosSaleLayoutDto(layout))
    suspend fun discounts(): List<DiscountDto> = get("/discounts")
    suspend fun orderingStatus(): OnlineOrderingStateDto = get("/online-ordering")
    suspend fun setAutoPrint(branchId: String, on: Boolean): Unit = put("/branches/$branchId/auto-print", AutoPrintInput(on))
    suspend fun teyaPosConfig(): TeyaPosConfigDto = get("/pos/teya-config")
    suspend fun brirovioPosConfig(): BrirovioPosConfigDto = get("/pos/brirovio-config")
    suspend fun brirovioCredentials(): BrirovioSdkTokenDto = post("/pos/brirovio/sdk-token")

    // --- Orders -------------------------------------------------------------
    suspend fun orders(): List<OrderListItemDto> = get("/orders/active")
    /**
     * Each map entry becomes one query parameter. An empty map sends no filters, and since a Map
     * cannot repeat a key, neither can the query.
     */
    suspend fun searchOrders(params: Map<String, String>): OrderSearchResultDto =
        get("/orders", *params.toList().toTypedArray())
    suspend fun order(id: String): OrderDetailDto = get("/orders/$id")
    suspend fun quote(input: OrderQuoteInput): OrderQuoteDto = post("/orders/quote", input)
    suspend fun createOrder(input: CreateOrderInput): OrderDto = post("/orders", input)
    suspend fun payOrder(orderId: String, input: PayOrderInput): PayOrderResultDto = post("/orders/$orderId/payments", input)
    suspend fun appendItems(orderId: String, input: AppendOrderItemsInput): OrderDetailDto = post("/orders/$orderId/items", input)
    suspend fun updateItems(orderId: String, input: UpdateOrderItemsInput): OrderDetailDto = patch("/orders/$orderId", input)
    suspend fun updateItemNote(orderId: String, itemId: String, input: UpdateOrderItemNoteInput): OrderDetailDto =
        patch("/orders/$orderId/items/$itemId", input)
    suspend fun voidItem(orderId: String, itemId: String, input: VoidOrderItemInput): OrderDetailDto =
        post("/orders/$orderId/items/$itemId/void", input)
    suspend fun setFulfilment(orderId: String, input: SetOrderFulfilmentInput): OrderDetailDto = put("/orders/$orderId/fulfilment", input)
    suspend fun sendToKitchen(orderId: String): OrderStatusDto = post("/orders/$orderId/send")
    suspend fun acceptOrder(orderId: String): OrderStatusDto = post("/orders/$orderId/accept")
    suspend fun rejectOrder(orderId: String, input: RejectOrderInput): RejectOrderResultDto = post("/orders/$orderId/reject", input)
    suspend fun advanceKitchen(orderId: String): OrderStatusDto = post("/orders/$orderId/advance")
    suspend fun cancelOrder(orderId: String, input: CancelOrderInput): Unit = post("/orders/$orderId/cancel", input)
    suspend fun applyOrderDiscount(orderId: String, input: OrderDiscountInput): OrderDetailDto = post("/orders/$orderId/discount", input)
    suspend fun removeOrderDiscount(orderId: String): OrderDetailDto = delete("/orders/$orderId/discount")
    suspend fun splitOrder(orderId: String, input: SplitOrderInput): SplitOrderResultDto = post("/orders/$orderId/split", input)
    suspend fun refundOrder(orderId: String, input: RefundOrderInput): Unit = post("/orders/$orderId/refunds", input)
    suspend fun undoPayment(orderId: String, input: UndoPaymentInput): Unit = post("/orders/$orderId/undo-payment", input)
    suspend fun reprintKitchen(orderId: String): Unit = post("/orders/$orderId/reprint-kitchen", ReprintKitchenInput())
    suspend fun emailReceipt(orderId: String, to: String): EmailReceiptResultDto = post("/orders/$orderId/receipt/email", EmailReceiptInput(to))
    suspend fun emailOrderPdf(orderId: String, input: EmailOrderPdfInput): EmailReceiptResultDto = post("/orders/$orderId/pdf/email", input)
    suspend fun receipt(orderId: String): ReceiptDto = get("/orders/$orderId/receipt")
    /**
     * cols and copy are always sent. A null cash leaves out given, change and tip, and any single
     * null field of cash is also left out. For example, cols=42 with copy=true and no cash yields
     * only those two parameters.
     */
    suspend fun receiptLines(orderId: String, cols: Int, cash: CashTender?, copy: Boolean): ReceiptLinesDto =
        get("/orders/$orderId/receipt/lines", "cols" to cols, "copy" to copy, "given" to cash?.given, "change" to cash?.change, "tip" to cash?.tip)
    /**
     * The fully qualified name targets the package-level receiptPaper, not this member, and passes
     * this client so that function can make its own calls through it.
     */
    suspend fun receiptPaper(orderId: String, cash: CashTender?, copy: Boolean): List<PrintLine> =
        co.velrario.pos.receiptPaper(this, orderId, cash, copy)

    // --- Customers, tables, reservations, notifications ---------------------
    suspend fun customers(q: String): List<CustomerDto> = get<CustomerPageDto>("/customers", "q" to q).items
    suspend fun createCustomer(input: CreateCustomerInput): CustomerDto = post("/customers", input)
    suspend fun tables(): List<TableDto> = get("/tables")
    /**
     * The when is the expression body, so it must cover every TableMove value; a new mode will not
     * compile until it gets its own endpoint and body here.
     */
    suspend fun moveTable(fromTableId: String, toTableId: String, mode: TableMove): Unit = when (mode) {
        TableMove.TRANSFER -> post("/tables/$fromTableId/transfer", TransferTableInput(toTableId))
        TableMove.MERGE -> post("/tables/$fromTableId/merge", MergeTableInput(toTableId))
    }
    suspend fun setTableParty(tableId: String, partySize: Int): Unit = put("/tables/$tableId/party", TablePartyInput(partySize))
    suspend fun arrivals(): List<ReservationDto> = get("/reservations/arrivals")
    suspend fun seatReservation(reservationId: String, input: SeatReservationInput): SeatReservationDto =
        post("/reservations/$reservationId/seat", input)
    /**
     * Always asks for unread notifications only; no method here lists read ones.
     */
    suspend fun notifications(): List<NotificationDto> = get("/notifications", "unread" to true)
    suspend fun markNotificationRead(id: String): Unit = post("/notifications/$id/read")
    suspend fun markAllNotificationsRead(): Unit = post("/notifications/read-all")

    // --- Cash sessions, reports, team ---------------------------------------
    suspend fun cashSessions(branchId: String?): List<CashSessionDto> = get("/cash-sessions", "branchId" to branchId, "status" to "OPEN")
    suspend fun openCashSession(input: OpenCashSessionInput): Unit = post("/cash-sessions", input)
    suspend fun shiftPreview(sessionId: String): CashSessionPreviewDto = get("/cash-sessions/$sessionId/preview")
    suspend fun cashMovements(sessionId: String): List<CashMovementDto> = get("/cash-sessions/$sessionId/movements")
    suspend fun addCashMovement(id: String, body: CashMovementInput): Unit = post("/cash-sessions/$id/movements", body)
    suspend fun shiftChecks(sessionId: String): ShiftChecksDto = get("/cash-sessions/$sessionId/checks")
    suspend fun closeShift(id: String, body: CloseCashSessionInput): Unit = post("/cash-sessions/$id/close", body)
    suspend fun zReport(sessionId: String): ZReportDto = get("/cash-sessions/$sessionId/z-report")
    /**
     * Decoding to ByteArray returns the reply's raw bytes, with no JSON parsing of the PDF.
     */
    suspend fun taxReportPdf(branchId: String?, from: String, to: String, lang: String): ByteArray =
        get("/reports/tax.pdf", "branchId" to branchId, "from" to from, "to" to to, "lang" to lang)
    suspend fun team(): List<TeamMemberDto> = get("/team")
    suspend fun punch(input: TeamPunchInput): Unit = post("/team/punch", input)

    // --- Teya card terminal -------------------------------------------------
    suspend fun teyaStatus(): TeyaStatusDto = get("/teya/status")
    /**
     * POST on /teya/connect starts the connection; teyaConnectPoll sends GET to the same path to
     * follow its progress.
     */
    suspend fun teyaConnect(): TeyaConnectStartDto = post("/teya/connect")
    suspend fun teyaConnectPoll(): TeyaConnectPollDto = get("/teya/connect")
    suspend fun teyaDisconnect(): TeyaStatusDto = delete("/teya/connection")
    suspend fun teyaStores(): List<TeyaStoreDto> = get("/teya/stores")
    suspend fun teyaTerminals(storeId: String): List<TeyaTerminalDto> = get("/teya/stores/$storeId/terminals")
    suspend fun teyaLinkBranch(branchId: String, input: LinkTeyaBranchInput): TeyaStatusDto = put("/teya/branches/$branchId", input)
    suspend fun teyaSetPrint(branchId: String, input: TeyaPrintInput): TeyaStatusDto = put("/teya/branches/$branchId/print", input)
    suspend fun createTeyaPayment(input: CreateTeyaPaymentInput): TeyaPaymentDto = post("/teya/payments", input)
    suspend fun teyaPayment(id: String): TeyaPaymentDto = get("/teya/payments/$id")
    /**
     * cancel and release send no body; the payment is identified only by the id in the path.
     */
    suspend fun cancelTeyaPayment(id: String): Unit = post("/teya/payments/$id/cancel")
    suspend fun releaseTeyaPayment(id: String): Unit = post("/teya/payments/$id/release")
    suspend fun printTeyaSalesReceipt(orderId: String, input: PrintTeyaSalesReceiptInput): TeyaSalesReceiptDto =
        post("/orders/$orderId/teya-receipt", input)
    suspend fun printTeyaRefundSlip(input: PrintTeyaRefundSlipInput): Unit = post("/teya/refund-slips", input)
    suspend fun reprintTeyaSlip(paymentId: String): Unit = post("/teya/payments/$paymentId/reprint")

    // --- Cash machine: withdrawals, deposits --------------------------------
    suspend fun cashMachines(): List<CashMachineOptionDto> = get("/cash-machines")
    suspend fun myWithdrawals(): List<CashWithdrawalItemDto> = get("/cash-withdrawals/mine")
    suspend fun pendingWithdrawals(): List<CashWithdrawalItemDto> = get("/cash-withdrawals/pending")
    suspend fun createWithdrawal(body: CreateCashWithdrawalBody): Unit = post("/cash-withdrawals", body)
    suspend fun approveWithdrawal(id: String, body: ApproveCashWithdrawalBody): CashWithdrawalItemDto =
        post("/cash-withdrawals/$id/approve", body)
    suspend fun rejectWithdrawal(id: String, body: RejectCashWithdrawalBody): Unit = post("/cash-withdrawals/$id/reject", body)
    /**
     * The device id goes in the body; the returned deposit's id is what deposit and stopDeposit
     * take afterwards.
     */
    suspend fun startDeposit(deviceId: String): CashDepositDto = post("/cash-deposits", StartCashDepositBody(deviceId))
    suspend fun deposit(id: String): CashDepositDto = get("/cash-deposits/$id")
    suspend fun stopDeposit(id: String): CashDepositDto = post("/cash-deposits/$id/stop")

    // --- Printer setup ------------------------------------------------------
    suspend fun printSetup(branchId: String?): PrintSetupViewDto = get("/print-setup", "branchId" to branchId)
    suspend fun saveNetworkPrinter(input: SaveNetworkPrinterInput): PrintSetupViewDto = post("/print-setup/printers", input)
    suspend fun saveAttachedPrinter(input: SaveAttachedPrinterInput): SaveAttachedPrinterResult = post("/print-setup/attached", input)
    suspend fun setPrinterRoutes(input: PrinterRouteAssignmentInput): Unit = put("/print-setup/routes", input)
    suspend fun updatePrinterAddress(printerId: String, address: String): Unit =
        patch("/print-setup/printers/$printerId", UpdatePrinterAddressInput(address))
    suspend fun removePrinter(printerId: String): Unit = delete("/print-setup/printers/$printerId")

    // --- Kitchen print host (staff token, branch as a query parameter) -------
    suspend fun hostPrintJobs(branchId: String?): List<HostPrintJobDto> = get("/print-host/jobs", "branchId" to branchId)
    /**
     * Calls send directly because the post helper cannot combine a query parameter with the call.
     * A null branchId sends no branch.
     */
    suspend fun claimHostPrintJob(jobId: String, branchId: String?): HostPrintJobDto =
        send(HttpMethod.Post, "/print-host/jobs/$jobId/claim") { parameter("branchId", branchId) }
    /**
     * The only helper shape here with both a query parameter and a JSON body, hence the direct
     * send.
     */
    suspend fun ackHostPrintJob(jobId: String, input: AckPrintJobInput, branchId: String?): Unit =
        send(HttpMethod.Post, "/print-host/jobs/$jobId/ack") { parameter("branchId", branchId); jsonBody(input) }
    /**
     * Unlike claim, ack and moved, heartbeat and remote-result carry no branchId parameter.
     */
    suspend fun hostHeartbeat(input: PrintHostHeartbeatInput): PrintHostHeartbeatDto = post("/print-host/heartbeat", input)
    suspend fun hostRemoteResult(commandId: String, result: PrinterRemoteResultInput): Unit =
        post("/print-host/commands/$commandId/result", result)
    suspend fun hostPrinterMoved(printerId: String, from: String, to: String, branchId: String?): Unit =
        send(HttpMethod.Post, "/print-host/printers/$printerId/moved") { parameter("branchId", branchId); jsonBody(PrinterMovedInput(from, to)) }
    suspend fun claimHostActivation(hostId: String): DeviceActivationDto = post("/print-host/activation", PrintHostActivateInput(hostId))
    /**
     * Sends the code with PRINT_HOST as the sole entry in accept.
     */
    suspend fun activatePrintHost(code: String): DeviceActivationDto =
        post("/devices/activate", ActivateDeviceInput(code, accept = listOf("PRINT_HOST")))

    // --- Kitchen print host as an activated device ("Device" token) ----------
    suspend fun devicePrintJobs(): List<HostPrintJobDto> = get("/device/print-jobs")
    suspend fun deviceClaimPrintJob(jobId: String): HostPrintJobDto = post("/device/print-jobs/$jobId/claim")
    suspend fun deviceAckPrintJob(jobId: String, input: AckPrintJobInput): Unit = post("/device/print-jobs/$jobId/ack", input)
    suspend fun deviceHeartbeat(input: PrintHostHeartbeatInput): PrintHostHeartbeatDto = post("/device/heartbeat", input)
    suspend fun deviceRemoteResult(commandId: String, result: PrinterRemoteResultInput): Unit =
        post("/device/commands/$commandId/result", result)
    suspend fun devicePrinterMoved(printerId: String, from: String, to: String): Unit =
        post("/device/printers/$printerId/moved", PrinterMovedInput(from, to))
    /**
     * A bodiless POST, so it takes its effect only from the path and the credential.
     */
    suspend fun deviceTakeOver(): Unit = post("/device/take-over")
}
