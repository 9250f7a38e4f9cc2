package co.velrario.pos

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import co.velrario.pos.data.AddressInput
import co.velrario.pos.data.AddressSearch
import co.velrario.pos.data.AddressSuggestion
import co.velrario.pos.data.ApiClient
import co.velrario.pos.data.ApiException
import co.velrario.pos.data.AppendOrderItemsInput
import co.velrario.pos.data.CancelOrderInput
import co.velrario.pos.data.CashMovementInput
import co.velrario.pos.data.CloseCashSessionInput
import co.velrario.pos.data.ComboComponentChoiceInput
import co.velrario.pos.data.CreateCustomerInput
import co.velrario.pos.data.CreateOrderInput
import co.velrario.pos.data.CreateTeyaPaymentInput
import co.velrario.pos.data.CustomerDto
import co.velrario.pos.data.FulfilmentInput
import co.velrario.pos.data.LinkTeyaBranchInput
import co.velrario.pos.data.MenuComboDto
import co.velrario.pos.data.MenuModifierOptionDto
import co.velrario.pos.data.MenuProductDto
import co.velrario.pos.data.NotificationDto
import co.velrario.pos.data.OpenCashSessionInput
import co.velrario.pos.data.OrderDetailDto
import co.velrario.pos.data.OrderDetailItemDto
import co.velrario.pos.data.OrderDiscountInput
import co.velrario.pos.data.OrderItemInput
import co.velrario.pos.data.OrderQuoteInput
import co.velrario.pos.data.PayMethod
import co.velrario.pos.data.PayOrderInput
import co.velrario.pos.data.PaymentShareInput
import co.velrario.pos.data.PrintTeyaRefundSlipInput
import co.velrario.pos.data.PrintTeyaSalesReceiptInput
import co.velrario.pos.data.RefundLineInput
import co.velrario.pos.data.RefundOrderInput
import co.velrario.pos.data.RejectOrderInput
import co.velrario.pos.data.ReservationDto
import co.velrario.pos.data.SeatReservationInput
import co.velrario.pos.data.SplitOrderInput
import co.velrario.pos.data.TableDto
import co.velrario.pos.data.TeamMemberDto
import co.velrario.pos.data.TeamPunchInput
import co.velrario.pos.data.TeyaPaymentDto
import co.velrario.pos.data.TeyaPosConfigDto
import co.velrario.pos.data.TeyaPrintInput
import co.velrario.pos.data.TeyaStatusDto
import co.velrario.pos.data.TeyaStoreDto
import co.velrario.pos.data.TeyaTerminalDto
import co.velrario.pos.data.UndoPaymentInput
import co.velrario.pos.data.UpdateOrderItemNoteInput
import co.velrario.pos.data.UpdateOrderItemsInput
import co.velrario.pos.data.VoidOrderItemInput
import co.velrario.pos.data.velrarioJson
import co.velrario.pos.realtime.RealtimeClient
import kotlin.math.min
import kotlin.time.Clock
import kotlin.time.Duration.Companion.seconds
import kotlin.time.Instant
import kotlin.time.TimeMark
import kotlin.time.TimeSource
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** Point-of-sale view model: one state flow, many small actions. */
class PosViewModel(
    private val store: KeyValueStore = platformStore(),
    internal val api: ApiClient = ApiClient(tokenStore = platformTokenStore()),
    private val printer: ReceiptPrinter = platformPrinter(),
    private val push: PushHost = platformPush(),
    private val realtime: RealtimeClient? = null,
    val updateRoute: UpdateRoute = platformUpdateRoute(),
    private val fetchLatest: suspend () -> LatestApp? = { fetchLatestApp() },
) : ViewModel() {

    private companion object {
        const val LANG_KEY = "lang"
        const val PERM_SETTINGS = "settings.manage"
        const val PRINT_HOST_KEY = "print_host"
        const val RUN_KEY = "teya_run"
        const val SALE_PREFS_KEY = "pos.saleLayout"
    }

    private var actionPin: String? = null
    // The running card charge; a new charge cancels the previous one.
    private var chargeJob: Job? = null
    private var checkingSession = false
    private var connectJob: Job? = null
    private var customerJob: Job? = null
    private var doneJob: Job? = null
    // Pending countdown that disarms the exit prompt; a new back press
    // cancels it before arming a fresh one.
    private var exitJob: Job? = null
    // In-flight history search, cancelled when a newer search starts
    private var historyJob: Job? = null
    // Time of the last ping, used to throttle it.
    private var lastRing: TimeMark? = null
    /** Teya transaction id — consumed when the order finalizes. */
    private var lastTeyaPaymentId: String? = null
    private var liveJob: Job? = null
    private var noticeJob: Job? = null
    private var notificationsSeeded = false
    private var pinReason: String? = null
    private var pinRetry: (() -> Unit)? = null
    // In-flight quote request; cancelled once an order is done
    private var quoteJob: Job? = null
    private var tablesInfoJob: Job? = null
    private var usedActionPin = false

    // The language is read on each call, so a later language change reaches the registrar.
    internal val pushRegistrar = PushRegistrar(api, push) { I18n.lang.code }

    internal val _state = MutableStateFlow(PosState())
    /** Current UI state */
    val state: StateFlow<PosState> = _state.asStateFlow()

    /** Stable key for the in-progress order — regenerated whenever a new order will be created. */
    private var orderKey = newKey()

    // These lambdas read the state when called, so the host always sees the current branch and
    // locale rather than those at construction.
    private val printHost = KitchenPrintHost(
        api,
        printer,
        { _state.value.branchId },
        { _state.value.documentLocale },
        { s -> PrintHostBus.status.value = s },
        realtime,
        { printHostId(store) },
        // A blank device name counts as none.
        { push.deviceName.ifBlank { null } },
    )

    private val seenNotifications = mutableSetOf<String>()

    // Built on first access, not with the view model.
    val withdraw: WithdrawModel by lazy {
        WithdrawModel(api, viewModelScope) { _state.value.can(it) }.apply {
            // False when there is no realtime client as well as when it is disconnected.
            nudged = { realtime?.connected?.value == true }
        }
    }

    private val addressSearch = AddressSearch()

    init {
        // Saved language first, then the device's, then Czech.
        I18n.lang = Lang.of(store.get(LANG_KEY)) ?: Lang.of(deviceLanguage()) ?: Lang.CS
        _state.update { it.copy(salePrefsLocal = SaleLayout.decode(store.get(SALE_PREFS_KEY))) }
        listenToPush()
        checkAppUpdate()
        // Set once now, then again on every print host status change.
        _state.update { withPrintHostDevice(it) }
        viewModelScope.launch {
            PrintHostBus.status.collect { status ->
                // While the host runs, its latest status shows on the Printers tab.
                _state.update { state -> withPrintHostDevice(state).copy(printHostStatus = status.takeIf { state.printHost } ?: state.printHostStatus) }
            }
        }
        // Without a stored session nothing is restored and the view model waits for sign-in.
        if (api.hasSession) {
            viewModelScope.launch {
                _state.update { it.copy(busy = true) }
                try {
                    enterPos()
                } catch (e: CancellationException) {
                    // Rethrown before the general catch so a cancelled scope ends here instead of
                    // being reported as an error.
                    throw e
                } catch (e: Exception) {
                    // A 401 drops the session only once it is confirmed lost; anything else is shown.
                    if (e is ApiException && e.status == 401 && sessionReallyLost()) {
                        api.forget()
                    } else {
                        _state.update { it.copy(error = e.userMessage()) }
                    }
                } finally {
                    // Runs on success, failure and cancellation alike, so loading never stays set.
                    _state.update { it.copy(busy = false) }
                }
            }
        }
    }

    /** The saved terminal run, or null when none is stored or it no longer decodes. */
    private fun loadRun(): PendingTerminalRun? =
        store.get(RUN_KEY)?.let {
            runCatching { velrarioJson.decodeFromString(PendingTerminalRun.serializer(), it) }.getOrNull()
        }

    private fun saveRun(run: PendingTerminalRun?) {
        store.put(RUN_KEY, run?.let { velrarioJson.encodeToString(PendingTerminalRun.serializer(), it) })
    }

    fun checkAppUpdate() {
        // With no update route, the latest app is never fetched.
        if (updateRoute == UpdateRoute.None) return
        viewModelScope.launch {
            // A null result leaves any earlier latestApp in place.
            val app = fetchLatest()?.takeIf { it.isNewerThan(BuildInfo.VERSION_CODE) } ?: return@launch
            _state.update { it.copy(latestApp = app) }
        }
    }

    fun openUpdate() {
        openAppUpdate(updateRoute, downloadPageUrl(I18n.lang))
    }

    /* ----- SESSION START / END ----- */

    fun signIn(email: String, password: String) {
        if (email.isBlank() || password.isBlank()) return
        launchBusy {
            api.signIn(email, password)
            enterPos()
        }
    }

    /* ----- TILL FLOW ----- */

    private suspend fun enterPos() {
        val me = api.me()
        val menu = api.staffMenu(I18n.lang.code)
        _state.update { it.copy(screen = Screen.Pos, error = null, me = me, menu = menu) }
        fetchSalePrefsShop()
        loadTillContext()

        resumeTerminalRun()

        startLiveSync()
        // Push registration runs on its own so it doesn't hold up entering the till.
        viewModelScope.launch { pushRegistrar.register() }
    }

    private fun listenToPush() {
        viewModelScope.launch {
            // A cash request pushed while the till is open refreshes the withdraw list and rings.
            PushBus.received.collect(PushTypeCollector(this@PosViewModel))
        }

        viewModelScope.launch {
            // A repeated token does not trigger registration again.
            PushBus.token.filterNotNull().distinctUntilChanged().collect(PushTokenCollector(this@PosViewModel))
        }

        // A tapped push opens the screen it names.
        viewModelScope.launch { PushBus.open.filterNotNull().collect(PushTargetCollector(this@PosViewModel)) }
    }

    /** Starts realtime updates and a safety poll that refreshes all live resources. */
    private fun startLiveSync() {
        // Cancels any earlier sync so two poll loops never run at once.
        liveJob?.cancel()
        notificationsSeeded = false

        liveJob = viewModelScope.launch {
            val batcher = LiveSyncBatcher { resources -> refreshLive(resources) }
            launch { batcher.run() }

            val menuBatcher = LiveSyncBatcher(1000L) { _ -> refreshMenuQuietly() }
            launch { menuBatcher.run() }

            // Realtime is started before the first refresh.
            realtime?.let { client ->
                launch(start = CoroutineStart.UNDISPATCHED) { collectRealtimeEvents(client, menuBatcher, batcher, this@PosViewModel) }
                // The run coroutine starts UNDISPATCHED, so it executes up to its first suspension
                // before start is called, and events emitted at start are not missed.
                client.start(viewModelScope)
            }

            // Runs until liveJob is cancelled, refreshing everything once and then waiting between
            // polls.
            while (true) {
                refreshLive(ALL_LIVE_RESOURCES)
                waitForSafetyPoll(realtime)
            }
        }
    }

    private fun stopLiveSync() {
        // The client was started in viewModelScope, not inside liveJob, so cancelling liveJob
        // alone leaves it running.
        liveJob?.cancel()
        realtime?.stop()
    }

    internal fun ring() {
        val last = lastRing
        // At most one ping every two seconds.
        if (last != null && last.elapsedNow() < 2.seconds) return
        // The mark is set only when a ping plays, so skipped calls don't extend the window: calls
        // at 0s, 1.5s and 2.1s ping at 0s and 2.1s.
        lastRing = TimeSource.Monotonic.markNow()
        playPing()
    }

    /**
     * Live tick body scoped to the resources [liveRefreshFor] said are on. A resource whose
     * fetch fails is simply left out of the copy, so its last good list survives the next poll.
     */
    internal suspend fun refreshLive(resources: Set<String>) {
        // Tab and open detail are read once here, so a change during the fetches does not alter
        // this tick's plan or the history refresh.
        val snap = _state.value
        val plan = liveRefreshFor(resources, snap.tab, snap.detail != null)

        if (plan.notifications) {
            val fresh = runCatching { api.notifications() }.getOrNull()
            if (fresh != null) {
                // stay silent for anything already on the list, otherwise the first poll after
                // opening the page would fire a ring for every stored unread.
                val newUnread = fresh.filter { it.id !in seenNotifications }
                // Ids are only ever added, so an id that drops off and comes back never rings
                // again.
                seenNotifications.addAll(fresh.map { it.id })
                // The first successful fetch only seeds the seen set, so no ring fires until a
                // later poll brings an unseen id.
                if (notificationsSeeded && newUnread.isNotEmpty()) ring()
                notificationsSeeded = true
                _state.update { it.copy(notifications = fresh) }
            }
        }
        if (plan.arrivals) {
            runCatching { api.arrivals() }.getOrNull()?.let { fresh ->
                _state.update { it.copy(arrivals = fresh) }
            }
        }
        if (plan.ordering) {
            runCatching { api.orderingStatus() }.getOrNull()?.let { s ->
                // 到期 paused_until 自动退出暂停态
                val until = s.pausedUntil?.let { runCatching { Instant.parse(it) }.getOrNull() }
                // A missing or unparseable pausedUntil counts as not paused unless indefinite is
                // set; paused alone never keeps the state active.
                val active = s.paused && (s.indefinite || (until != null && until > Clock.System.now()))
                _state.update { it.copy(onlinePaused = active) }
            }
        }
        if (plan.tables) {
            runCatching { api.tables() }.getOrNull()?.let { fresh ->
                _state.update { it.copy(tables = fresh) }
            }
        }
        if (plan.orders) {
            runCatching { api.orders() }.getOrNull()?.let { o -> _state.update { it.copy(orders = o) } }
        }
        if (plan.orders && snap.tab == Tab.Orders) refreshHistory()
        if (plan.cash) withdraw.refresh()
        // detail polling needs an open order with an id.
        if (plan.detail) {
            val id = snap.detail?.id
            if (id != null) {
                // only applied while the same order is still the open one
                runCatching { api.order(id) }.getOrNull()?.let { fresh ->
                    _state.update { s -> if (s.detail?.id == id) s.copy(detail = fresh) else s }
                }
            }
        }
    }

    fun openNotification(n: NotificationDto) {
        // Marking as read runs in the background; a failure is ignored.
        viewModelScope.launch { runCatching { api.markNotificationRead(n.id) } }
        // The notification leaves the local list at once, before the read call finishes and even
        // if it fails.
        _state.update { s -> s.copy(notifications = s.notifications.filterNot { it.id == n.id }) }
        when {
            // A notification with both a table and an order opens the Tables tab, so its order
            // detail is never shown.
            n.tableId != null -> { selectTab(Tab.Tables); loadTables() }
            n.orderId != null -> { selectTab(Tab.Orders); showDetail(n.orderId) }
        }
    }

    fun readAllNotifications() {
        viewModelScope.launch { runCatching { api.markAllNotificationsRead() } }
        // The list is cleared at once, even if the server call fails.
        _state.update { it.copy(notifications = emptyList()) }
    }

    fun acceptOrder(orderId: String) = launchBusy {
        api.acceptOrder(orderId)
        _state.update { it.copy(detail = api.order(orderId)) }
        loadOrders()
    }

    fun rejectOrder(orderId: String, code: String, note: String) = launchBusy {
        // A blank or whitespace-only note is sent as null, not as an empty string.
        val c = api.rejectOrder(orderId, RejectOrderInput(code, note.trim().ifEmpty { null }))
        val o = api.order(orderId)
        // A paid order gets a refund draft to continue with.
        _state.update { it.copy(detail = o, refund = if (c.paid) RefundDraft(orderId, newKey()) else null) }
        loadOrders()
    }

    /** Advances the kitchen status at most three times until it reaches [target],
     *  then reloads the order detail, the orders and the tables. */
    fun kitchenAdvance(orderId: String, target: String) = launchBusy {
        var status = _state.value.detail?.takeIf { it.id == orderId }?.status
        // Detail for another order leaves status null, so the first call always advances; reaching
        // target is not guaranteed.
        repeat(3) {
            if (status != target) status = api.advanceKitchen(orderId).status
        }
        _state.update { it.copy(detail = api.order(orderId)) }
        loadOrders(); loadTables()
    }

    fun seatArrival(r: ReservationDto, tableId: String? = null) = launchBusy {
        val seated = api.seatReservation(r.id, SeatReservationInput(tableId))
        _state.update { it.copy(arrivals = it.arrivals.filterNot { a -> a.id == r.id }) }
        loadTables(); openOrder(seated.order.id)
    }

    fun setParty(tableId: String, partySize: Int) = launchBusy {
        // Out-of-range sizes are clamped, e.g. 0 becomes 1 and 250 becomes 100.
        api.setTableParty(tableId, partySize.coerceIn(1, 100))
        loadTables()
    }

    /** A 401 ends the session only after three checks, 2 s and then 6 s apart, all answer 401;
     *  any other answer or error means the session is not treated as lost. */
    internal fun sessionExpired() {
        // Only one check runs at a time; 401s arriving during a check are ignored.
        if (checkingSession) return
        checkingSession = true
        viewModelScope.launch {
            try {
                if (sessionReallyLost()) endSession()
            } finally {
                checkingSession = false
            }
        }
    }

    private suspend fun sessionReallyLost(): Boolean {
        for (attempt in 0 until 3) {
            // Worst case the session ends 14 s after the first check (2 + 6 + 6), and only if
            // every answer was 401.
            delay(if (attempt == 0) 2_000 else 6_000)
            try {
                api.me()
                return false       // answered — the session is alive
            } catch (e: CancellationException) {
                throw e
            } catch (e: ApiException) {
                if (e.status != 401) return false   // another error status: not signed out
            } catch (_: Exception) {
                return false        // transport: unreachable, not signed out
            }
        }
        return true
    }

    /** The session has expired: stop pending work, forget the login and show a notice. */
    private fun endSession() {
        stopLiveSync()
        quoteJob?.cancel()
        chargeJob?.cancel()
        api.forget()
        // Stop the on-device print host unless this device is paired as a print host.
        if (loadPrintHostDevice(store) == null) {
            printHost.stop()
            stopPrintHostService()
        }
        // The state is reset to a fresh PosState, but the stored print-host device fields are
        // carried over.
        _state.value = withPrintHostDevice(PosState(notice = tr("Phiên đăng nhập đã hết hạn — đăng nhập lại")))
    }

    /** Carries the stored print-host device across any `PosState` copy. */
    internal fun withPrintHostDevice(s: PosState): PosState {
        val device = loadPrintHostDevice(store)
        return s.copy(
            printHostDeviceId = device?.id,
            printHostDeviceName = device?.name,
        )
    }

    /** Activates this device as a kitchen print host with the given code, then reloads the print
     * setup, shows a notice and calls [done]. Activation errors are rethrown with a readable message. */
    fun activatePrintHost(code: String, done: () -> Unit) = launchBusy {
        val activation = try {
            api.activatePrintHost(code)
        } catch (e: ApiException) {
            val msg = when {
                // This check runs before the status checks, so a wrong-device-type code gets its
                // own message even when the status is 400 or 404.
                e.message?.contains("WRONG_SCREEN") == true ->
                    tr("Mã này dành cho loại thiết bị khác — tạo mã \"Máy chủ in phiếu bếp\"")
                e.status == 400 || e.status == 404 -> tr("Mã không đúng hoặc đã hết hạn")
                else -> e.message ?: tr("Không kích hoạt được")
            }
            // The original status is kept so callers can still branch on it. Only the message is
            // replaced.
            throw ApiException(e.status, msg)
        }
        adoptPrintHost(activation)
        loadPrintSetup()
        // A device with no name gives an empty name in the notice.
        showNotice(tr("Đã kích hoạt máy chủ in {0}", activation.device.name ?: ""))
        done()
    }

    /** Persist + run a freshly-activated print-host device (and take it over with its token). */
    private suspend fun adoptPrintHost(activation: DeviceActivationDto) {
        val device = PrintHostDevice(
            token = activation.token,
            id = activation.device.id,
            name = activation.device.name,
        )
        // The device is saved before the take-over, so it stays paired even if the take-over
        // fails.
        savePrintHostDevice(store, device)
        // Best-effort take-over with the new device token; a failure is ignored.
        runCatching {
            // A separate client carrying the device token is used, so the take-over is not sent
            // under the user's login.
            ApiClient(
                tokenStore = DeviceTokenStore { device.token },
                deviceScreen = "Device",
            ).deviceTakeOver()
        }
        _state.update {
            it.copy(
                printHostDeviceId = device.id,
                printHostDeviceName = device.name,
            )
        }
        // Restart the print host for the new device.
        stopPrintHostService()
        printHost.stop()
        setPrintHost(true)
    }

    /** Un-pair this device as a kitchen print host, restarting the print host if it is on. */
    fun deactivatePrintHost() {
        savePrintHostDevice(store, null)
        _state.update {
            it.copy(
                printHostDeviceId = null,
                printHostDeviceName = null,
            )
        }
        // The print host is restarted only when it is switched on.
        if (_state.value.printHost) {
            stopPrintHostService()
            printHost.stop()
            setPrintHost(true)
        }
    }

    // Independent fetches: each writes only its own `copy(...)` fields on the latest
    // `_state.value`, so they can run in parallel without clobbering each other.
    private fun loadTillContext() {
        // Runs at once and again after branches load, so it may execute twice.
        viewModelScope.launch { refreshShift() }
        viewModelScope.launch {
            val config = runCatching { api.teyaPosConfig() }.getOrNull()
            _state.update { it.copy(teya = config) }
        }
        viewModelScope.launch {
            // When `brirovioSupported` is false, the call is skipped and the config is null.
            val status = if (brirovioSupported) runCatching { api.brirovioPosConfig() }.getOrNull() else null
            _state.update { it.copy(brirovio = status) }
        }
        viewModelScope.launch {
            val settings = runCatching { api.posSettings() }.getOrNull()
            _state.update {
                // When settings fail to load, receipts auto-print and tips stay off. Presets
                // outside 1..100 are dropped, and if none remain the list falls back to 5, 10, 15.
                it.copy(
                    autoPrint = settings?.autoPrintReceipt ?: true,
                    tipsEnabled = settings?.tipsEnabled ?: false,
                    tipPresets = settings?.tipPresets
                        ?.filter { it in 1..100 }
                        ?.takeIf { presets -> presets.isNotEmpty() }
                        ?: listOf(5, 10, 15),
                    branchId = settings?.branchId,
                )
            }
            // Branches are needed to learn the active branch's address and whether a dine-in
            // table is required. Pick the configured branch; fall back to the only branch so
            // single-branch tenants still resolve without settings.
            val branches = runCatching { api.branches() }.getOrNull() ?: emptyList()
            // With several branches and no configured match, `singleOrNull()` gives null, so the
            // address is null and no dine-in table is required.
            val branch = branches.firstOrNull { it.id == settings?.branchId } ?: branches.singleOrNull()
            // Taken from list order, independent of the configured branch.
            val firstBranchId = branches.firstOrNull()?.id
            _state.update {
                it.copy(
                    documentLocale = settings?.documentLocale,
                    branchAddress = branch?.address,
                    counterBranchId = firstBranchId,
                    requireDineInTable = branch?.requireDineInTable ?: false,
                )
            }
            // With at least one branch known, refresh the open shift.
            if (firstBranchId != null) refreshShift()
            if (store.get(PRINT_HOST_KEY) == "1") setPrintHost(true)
        }
        // Reflect whether the receipt printer is reachable; any failure counts as unavailable.
        viewModelScope.launch {
            val available = runCatching { printer.available() }.getOrDefault(false)
            _state.update { it.copy(printerReady = available) }
        }
    }

    // Loads the open cash session and, if there is one, its preview, cash movements and checks.
    // Failing calls leave their part empty; only a failed session lookup aborts the refresh.
    private suspend fun refreshShift() {
        // A failed lookup returns without touching state, so shiftLoaded keeps its previous
        // value.
        val open = try { api.cashSessions(tillBranchId()).firstOrNull { it.status == "OPEN" } } catch (_: Throwable) { return }
        val sales = open?.let { runCatching { api.shiftPreview(it.id) }.getOrNull() }
        // The shift is published before movements and checks are fetched. shiftLoaded becomes
        // true even when no session is open.
        _state.update { it.copy(shiftLoaded = true, shift = open, shiftPreview = sales) }
        // A failed movements call shows as an empty list, but a failed checks call shows as null.
        val movements = open?.let { runCatching { api.cashMovements(it.id) }.getOrDefault(emptyList()) } ?: emptyList()
        val checks = open?.let { runCatching { api.shiftChecks(it.id) }.getOrNull() }
        _state.update { it.copy(cashMovements = movements, shiftChecks = checks) }
    }

    fun signOut() {
        // When a print host device is stored, the print host keeps running after sign-out.
        if (loadPrintHostDevice(store) == null) {
            printHost.stop()
            stopPrintHostService()
        }
        // If any call here throws, the later steps and the state reset are skipped.
        viewModelScope.launch {
            pushRegistrar.unregister()
            api.signOut()
            stopLiveSync()
            quoteJob?.cancel()
            chargeJob?.cancel()
            _state.value = withPrintHostDevice(PosState())
        }
    }

    internal suspend fun refreshMenuQuietly() {
        // Refreshes only a menu already loaded. On failure the current menu stays.
        if (_state.value.menu == null) return
        runCatching { api.staffMenu(I18n.lang.code) }
            .onSuccess { menu -> _state.update { it.copy(menu = menu) } }
    }

    fun reloadMenu() = launchBusy {
        val menu = api.staffMenu(I18n.lang.code)
        _state.update { it.copy(menu = menu) }
    }

    /**
     * Changing category always clears the subcategory.
     */
    fun selectCategory(id: String?) = _state.update { it.copy(categoryId = id, subCategoryId = null) }

    fun selectSubCategory(id: String?) {
        _state.update { it.copy(subCategoryId = id) }
    }

    fun setSearch(text: String?) {
        _state.update { it.copy(search = text) }
    }

    /** Switch UI language: persisted, and the menu is reloaded so it comes
     *  in the new language. */
    fun setLanguage(lang: Lang) {
        // Skipping an unchanged language avoids a pointless store write and menu reload.
        if (lang == I18n.lang) return
        I18n.lang = lang
        store.put(LANG_KEY, lang.code)
        // Nothing to reload before the menu has loaded once.
        if (_state.value.menu != null) reloadMenu()
    }

    fun selectTab(tab: Tab) {
        _state.update { it.copy(tab = tab, backTab = null) }
    }

    /** Android back / swipe-back: clears the search, cancels a table move,
     *  returns to Đơn mới, keeps an unsent cart, leaves an opened order, and
     *  otherwise asks for a second back to exit. */
    fun back() {
        // Checks run in priority order and each returns, so one back press undoes only the
        // innermost state.
        val s = _state.value
        if (s.search != null) { setSearch(null); return }
        // Backing out of a table move cancels the move rather than touching
        // the cart.
        if (s.tableMove != null) { cancelTableMove(); return }
        if (s.tab != Tab.NewOrder) {
            selectTab(Tab.NewOrder)
            return
        }
        if (s.cart.isNotEmpty()) {
            showNotice(tr("Còn món chưa gửi. Bấm Xoá hết nếu muốn bỏ."))
            return
        }
        if (s.target != null || s.tableFor != null) {
            leaveOrder()
            // backTab comes from the snapshot taken on entry, not from state after leaveOrder.
            _state.update { it.copy(tab = s.backTab ?: Tab.NewOrder, backTab = null) }
            return
        }
        showNotice(tr("Vuốt lại lần nữa để thoát"))
        _state.update { it.copy(exitArmed = true) }
        // Cancel a previous countdown before arming a new one, so an older
        // one cannot disarm the exit early.
        exitJob?.cancel()
        exitJob = viewModelScope.launch {
            delay(2_000)
            _state.update { it.copy(exitArmed = false) }
        }
    }

    /** Applies the picked table to the cart as a dine-in sale and requotes it. */
    fun pickTableForCart(table: TableDto?) {
        // Picking a table always makes the sale dine-in; the requote uses the cart read after this
        // update.
        _state.update { it.copy(tableFor = table, orderType = OrderType.DINE_IN) }
        requote(_state.value.cart)
    }

    fun refreshTab() {
        // Re-pulls what the current tab shows.
        when (_state.value.tab) {
            Tab.NewOrder -> { reloadMenu(); refreshShiftNow(); loadSalePrefsShop() }
            Tab.Tables -> { loadTables(); refreshShiftNow() }
            Tab.Orders, Tab.Parked -> loadOrders()
            Tab.Shift -> refreshShiftNow()
            Tab.Discounts -> loadDiscounts()
            Tab.Clock -> loadTeam()
            Tab.Withdraw -> withdraw.refresh()
            Tab.Printers -> recheckPrinter()
            Tab.Terminal -> loadTeyaStatus()
            Tab.Account -> reloadMe()
        }
    }

    // ---- Order type ----

    fun setOrderType(type: OrderType) {
        _state.update { it.copy(orderType = type) }
        requote(_state.value.cart)
    }

    // ---- Cart / modifiers ----

    fun tapProduct(product: MenuProductDto) {
        if (product.soldOut) return
        // Combos are found by matching the product id against the menu's combos, so a combo tile
        // arrives here as a product sharing the combo's id.
        val combo = _state.value.menu?.combos?.firstOrNull { it.id == product.id }
        // An order that already has a payment takes no new items.
        val confirmed = _state.value.target?.takeIf { it.hasTender }
        if (combo != null && confirmed == null) {
            // Combos with choices to make open the picker; the rest go
            // straight into the cart.
            if (combo.items.any { it.modifierGroups.isNotEmpty() }) {
                _state.update { it.copy(pickingCombo = combo) }
            } else {
                addLine(CartLine(product = combo.asProduct(), quantity = 1, combo = combo))
            }
            return
        }
        if (confirmed != null) {
            _state.update {
                it.copy(notice = tr(
                    "Đơn {0} đã trả một phần — thu nốt phần còn lại rồi mới gọi thêm món",
                    confirmed.publicId,
                ))
            }
            return
        }
        if (product.modifierGroups.isNotEmpty()) {
            _state.update { it.copy(picking = product) }
        } else {
            addLine(CartLine(product = product, quantity = 1))
        }
    }

    fun closePicker() {
        _state.update {
            it.copy(picking = null, pickingCombo = null)
        }
    }

    /** Adds the combo with its non-empty picks as one cart line. */
    fun addCombo(combo: MenuComboDto, picks: Map<String, List<MenuModifierOptionDto>>) {
        _state.update { it.copy(pickingCombo = null) }
        // Groups with no picks are dropped, so the line's selections and its flattened modifiers
        // hold only the groups actually chosen.
        val selections = picks.filterValues { it.isNotEmpty() }
        addLine(CartLine(
            product = combo.asProduct(),
            quantity = 1,
            options = selections.values.flatten(),
            combo = combo,
            comboPicks = selections,
        ))
    }

    /** Adds the product with the picked options to the cart. */
    fun addPicked(product: MenuProductDto, options: List<MenuModifierOptionDto>) {
        _state.update { it.copy(picking = null) }
        addLine(CartLine(product = product, quantity = 1, options = options))
    }

    private fun addLine(line: CartLine) {
        // Lines with an equal key merge: a repeat tap adds one to the existing line instead of
        // appending a duplicate.
        val existing = _state.value.cart.indexOfFirst { it.key == line.key }
        val next = if (existing < 0) {
            _state.value.cart + line
        } else {
            _state.value.cart.toMutableList().apply {
                // Adds exactly one regardless of the incoming line's quantity; every caller passes
                // quantity 1.
                this[existing] = this[existing].copy(quantity = this[existing].quantity + 1)
            }
        }
        setCart(next)
    }

    fun changeQuantity(key: String, delta: Int) {
        val next = _state.value.cart.mapNotNull { line ->
            if (line.key != key) return@mapNotNull line
            val quantity = line.quantity + delta
            // Dropping to zero or below removes the line, e.g. quantity 1 with delta -1. An
            // unknown key leaves the cart unchanged, but it is still passed to setCart.
            if (quantity <= 0) null else line.copy(quantity = quantity)
        }
        setCart(next)
    }

    fun clearCart() = setCart(emptyList())
    fun selectLine(key: String) = _state.update { it.copy(selectedLine = key) }

    // Lỗi mạng bị nuốt; chỉ cập nhật khi server trả về, bố cục không hợp lệ thì coi như không có.
    private suspend fun fetchSalePrefsShop() {
        runCatching { api.posSaleLayout() }.getOrNull()?.let { dto ->
            _state.update { it.copy(salePrefsShop = dto.layout?.takeIf { il -> il.valid }) }
        }
    }

    private fun loadSalePrefsShop() {
        viewModelScope.launch { fetchSalePrefsShop() }
    }

    // Bố cục: mở / đóng / chỉnh / lưu. Lưu chạy cho chính thiết bị; riêng quản
    // lập bật thêm tuỳ chọn ghi đè cho cả quán.
    fun openCustomize() = _state.update {
        // Any earlier draft and error are dropped, so editing starts from the saved layout.
        it.copy(tab = Tab.NewOrder, customizing = true, salePrefsDraft = null, customizeError = null)
    }
    fun setSaleDraft(p: SalePrefs) = _state.update { it.copy(salePrefsDraft = p) }
    fun cancelCustomize() = _state.update { it.copy(customizing = false, salePrefsDraft = null, customizeError = null) }

    // Lưu viên bố cục của quầy NGAY trên máy + vào bộ nhớ, không qua mạng.
    // null = xoá viên trên máy.
    private fun keepSalePrefsOnDevice(p: SalePrefs?) {
        store.put(SALE_PREFS_KEY, p?.let { SaleLayout.encode(it) })
        _state.update { it.copy(salePrefsLocal = p) }
    }

    fun saveCustomize(applyAll: Boolean) {
        // The draft is read before the request starts, so later edits during the network call are
        // not what gets sent.
        val s = _state.value; val d = s.salePrefs
        // Without the settings.manage permission, applyAll is ignored and the layout is kept for
        // this device only.
        if (applyAll && s.can(PERM_SETTINGS)) {
            viewModelScope.launch {
                val ok = runCatching { api.setPosSaleLayout(d) }
                if (ok.isSuccess) { _state.update { it.copy(salePrefsShop = d) }
                    // The device copy is cleared only after the server accepts the layout. On
                    // failure the editor stays open with its draft, and only an error is set.
                    keepSalePrefsOnDevice(null); cancelCustomize() }
                if (ok.exceptionOrNull() != null) _state.update { it.copy(customizeError = tr("Không lưu được bố cục của quán. Thử lại.")) }
            }
        } else { keepSalePrefsOnDevice(d); cancelCustomize() }
    }

    fun resetCustomize(applyAll: Boolean) {
        if (applyAll && _state.value.can(PERM_SETTINGS)) {
            viewModelScope.launch {
                val ok = runCatching { api.setPosSaleLayout(null) }
                if (ok.isSuccess) { _state.update { it.copy(salePrefsShop = null) }
                    keepSalePrefsOnDevice(null); cancelCustomize() }
                if (ok.exceptionOrNull() != null) _state.update { it.copy(customizeError = tr("Không lưu được bố cục của quán. Thử lại.")) }
            }
        } else { keepSalePrefsOnDevice(null); cancelCustomize() }
    }

    // Kéo vạch chia: đang tuỳ biến thì kéo thẳng vào bản nháp, còn không thì coi
    // như một lần chỉnh nhanh — lưu cho máy này.
    fun setPanelPct(pct: Int) {
        // The percentage is clamped to 30..60, so 75 is stored as 60 and 10 as 30.
        val s = _state.value; val v = pct.coerceIn(30, 60)
        // While customizing, only the draft changes. Nothing is persisted until saveCustomize.
        if (s.customizing) setSaleDraft(s.salePrefs.copy(panelPct = v))
        else keepSalePrefsOnDevice(s.savedSalePrefs.copy(panelPct = v))
    }

    /** Đóng thanh lỗi đang hiện. */
    fun dismissError() = _state.update { it.copy(error = null) }

    /** Shows a transient notice that clears itself after three seconds. */
    fun showNotice(text: String) {
        // The old timer is cancelled so it cannot clear a newer notice early.
        noticeJob?.cancel()
        _state.update { it.copy(notice = text) }
        noticeJob = viewModelScope.launch {
            delay(3000L)
            _state.update { it.copy(notice = null) }
        }
    }

    /** A live order decides by its own type; otherwise a picked table or the dine-in order type. */
    private val PosState.dineIn: Boolean
        get() {
            val target = target
            if (target != null) return target.type == "DINE_IN"
            return tableFor != null || orderType == OrderType.DINE_IN
        }

    private fun items(cart: List<CartLine>, dineIn: Boolean = _state.value.dineIn): List<OrderItemInput> =
        cart.map { line ->
            if (line.combo != null) {
                OrderItemInput(
                    comboId = line.combo.id,
                    quantity = line.quantity,
                    comboOptions = line.comboPicks
                        .map { (componentId, picks) -> ComboComponentChoiceInput(componentId, picks.map { it.id }) }
                        .ifEmpty { null },
                    note = line.note.trim().ifEmpty { null },
                    takeaway = if (dineIn && line.takeaway) true else null,
                )
            } else {
                // Chosen option names and the line note form one note, joined by a middle dot.
                val note = listOf(
                    line.options.joinToString(", ") { it.sourceName ?: it.name },
                    line.note.trim(),
                ).filter { it.isNotEmpty() }.joinToString(" \u00b7 ")
                OrderItemInput(
                    productId = line.product.id,
                    quantity = line.quantity,
                    options = line.options.map { it.id }.ifEmpty { null },
                    note = note.ifEmpty { null },
                    takeaway = if (dineIn && line.takeaway) true else null,
                )
            }
        }

    /**
     * Replaces the line with the given key. A quantity of zero or less removes it; if the edited
     * line now matches another line's key, the two are merged.
     */
    fun editLine(key: String, note: String, takeaway: Boolean, quantity: Int) {
        val cart = _state.value.cart
        val line = cart.firstOrNull { it.key == key } ?: return
        val rest = cart.filter { it.key != key }
        if (quantity <= 0) {
            setCart(rest)
            return
        }
        // The note is trimmed and capped at 200 characters before the match check.
        val edited = line.copy(quantity = quantity, note = note.trim().take(200), takeaway = takeaway)
        // The edited line's key may now match another line. If so, its quantity is added to that
        // line and the edited line is dropped, so keys stay unique.
        val index = rest.indexOfFirst { it.key == edited.key }
        val next = if (index >= 0) {
            rest.toMutableList().also { it[index] = it[index].copy(quantity = it[index].quantity + quantity) }
        } else {
            // With no match, the line is replaced in place, so cart order is kept.
            cart.map { if (it.key == key) edited else it }
        }
        setCart(next)
    }

    fun setOrderNote(text: String) {
        // A parked order gets the note through updateHeld instead of local state.
        if (_state.value.target?.status == "PARKED") {
            updateHeld(note = text.take(500))
            return
        }
        _state.update { it.copy(orderNote = text.take(500)) }
    }

    /** Address suggestions near the branch; any failure yields an empty list. */
    suspend fun addressSuggestions(q: String): List<AddressSuggestion> =
        runCatching { addressSearch.suggest(q, _state.value.branchAddress) }.getOrDefault(emptyList())

    /** Debounced customer search; a newer query cancels the previous one. */
    fun searchCustomers(q: String) {
        customerJob?.cancel()
        customerJob = viewModelScope.launch {
            // Only a query left unchanged for 300 ms reaches the API.
            delay(300L)
            try {
                val list = api.customers(q)
                _state.update { it.copy(customers = list) }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _state.update { it.copy(error = e.userMessage()) }
            }
        }
    }

    /** Sets the customer and fills blank delivery fields from the customer's details. */
    fun setCustomer(c: CustomerDto?) {
        if (_state.value.target?.status == "PARKED") {
            // On a parked order, a null customer changes nothing.
            c?.let { updateHeld(customerId = it.id) }
            return
        }
        _state.update { s ->
            var delivery = s.delivery
            if (c != null) {
                delivery = delivery.copy(
                    name = delivery.name.ifBlank { c.name },
                    phone = delivery.phone.ifBlank { c.phone ?: "" },
                    line1 = delivery.line1.ifBlank { c.address ?: "" },
                )
            }
            s.copy(customer = c, delivery = delivery)
        }
        // Reads the state after the update, so the quote sees the new customer.
        requote(_state.value.cart)
    }

    fun createCustomer(name: String, phone: String, email: String, done: (String?) -> Unit) {
        viewModelScope.launch {
            try {
                // A blank phone or email is sent as null, not as an empty string.
                val c = api.createCustomer(CreateCustomerInput(name.trim(), phone.trim().ifEmpty { null }, email.trim().ifEmpty { null }))
                setCustomer(c)
                done(null)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                done(e.userMessage())
            }
        }
    }

    fun setDelivery(form: DeliveryForm) {
        val old = _state.value.delivery
        // Only the fee and address fields change the price, so edits to the name, phone or
        // instructions do not requote.
        val shouldQuote = old.fee != form.fee || old.line1 != form.line1 || old.city != form.city || old.zip != form.zip
        _state.update { it.copy(delivery = form) }
        if (shouldQuote) requote(_state.value.cart)
        // Typing a street for an open order that is neither a delivery nor
        // already paid towards turns it into a delivery.
        _state.value.target?.let { target ->
            val promoted = target.takeIf { it.type != "DELIVERY" && !it.hasTender && form.line1.isNotBlank() }
            if (promoted != null) setTargetType(OrderType.DELIVERY)
        }
    }

    // Waiter-entered delivery fee: only sent for a delivery that isn't on a
    // table; negative amounts are clamped to zero.
    private fun typedDeliveryFee(s: PosState): String? {
        if (s.orderType != OrderType.DELIVERY || s.tableFor != null || s.delivery.fee.isBlank()) {
            return null
        }
        val n = toMinor(s.delivery.fee) ?: return null
        return fromMinor(n.coerceAtLeast(0))
    }

    private fun fulfilment(s: PosState, post: Boolean): FulfilmentInput? {
        if (s.orderType != OrderType.DELIVERY) return null
        // A table order or an existing target order carries no fulfilment details.
        if (s.tableFor != null || s.target != null) return null
        val d = s.delivery
        val laterHour = d.later.takeIf { it.isNotBlank() }
        // The later time is taken as today, or tomorrow when laterTomorrow is set. With no time
        // given, the order is ASAP.
        val d2 = laterHour?.let { pragueTodayAt(it, if (d.laterTomorrow) 1 else 0) }
        val schedule = if (d2 != null) "LATER" else "ASAP"
        return FulfilmentInput(
            `when` = schedule,
            at = d2,
            contactName = d.name.trim().ifEmpty { null },
            contactPhone = d.phone.trim().ifEmpty { null },
            instructions = d.instructions.trim().ifEmpty { null },
            address = AddressInput(d.line1.trim(), d.city.trim().ifEmpty { null }, d.zip.trim().ifEmpty { null }),
            payLaterMethod = if (post) d.payLater else null,
        )
    }

    private fun deliveryReady(): Boolean {
        val s = _state.value
        if (s.orderType != OrderType.DELIVERY || s.tableFor != null || s.target != null) {
        // The address is only required for a new delivery that is not on a table.
        return true }
        if (s.delivery.line1.isBlank()) {
        showNotice(tr("Nh\u1eadp \u0111\u1ecba ch\u1ec9 giao tr\u01b0\u1edbc"))
        return false }
        return true
    }

    /** Mails the receipt; [done] gets the address it went to, or the error. */
    fun emailReceipt(orderId: String, to: String, done: (String?, String?) -> Unit) {
        viewModelScope.emailReceipt(api, orderId, to, done)
    }

    private fun setCart(cart: List<CartLine>) {
        _state.update {
            val added = SaleLayout.addedLineKey(it.cart, cart)
            // Select the line the change added; otherwise keep the current
            // selection.
            it.copy(cart = cart, selectedLine = added ?: it.selectedLine)
        }
        requote(cart)
    }

    private fun requote(cart: List<CartLine>) {
        // The old quote is cleared at once so a stale total is never shown; quoting stays true
        // only while a request is pending for a non-empty cart.
        _state.update { it.copy(quote = null, quoting = cart.isNotEmpty()) }
        quoteJob?.cancel()
        if (cart.isEmpty()) return
        val s = _state.value
        // A table always quotes as dine-in, whatever order type is selected.
        val type = if (s.tableFor != null) "DINE_IN" else s.orderType.name
        quoteJob = viewModelScope.launch {
            // Debounce: each call cancels the previous job first, so a burst of edits within 250
            // ms sends one quote request, for the last cart.
            delay(250)
            try {
                // State is read again after the delay so the latest discount, customer and
                // delivery are used; the cart and order type stay as captured when the job was
                // started.
                val s = _state.value
                // The discount is quoted without its code.
                val discount = s.discount?.copy(code = null)
                val q = api.quote(OrderQuoteInput(
                    type = type,
                    items = items(cart),
                    discount = discount,
                    customerId = s.customer?.id,
                    deliveryFee = typedDeliveryFee(s),
                    fulfilment = fulfilment(s, post = false)?.takeIf { s.delivery.line1.isNotBlank() },
                    noAutoDiscount = s.noAutoDiscount.takeIf { it },
                ))
                _state.update { it.copy(quote = q, quoting = false) }
            } catch (e: CancellationException) {
                // Rethrown so that a quote cancelled by a newer edit ends quietly instead of
                // showing an error message.
                throw e
            } catch (e: Exception) {
                _state.update { it.copy(error = e.userMessage(), quoting = false) }
            }
        }
    }

    /** Có đơn mục tiêu → gộp giỏ vào đơn đó (đơn giữ thì gửi bếp); không có → tạo đơn mới. */
    fun createOrder() {
        val s = _state.value
        if (s.busy) return
        if (!s.canWrite) {
            _state.update { it.copy(notice = tr("Tài khoản này chỉ được xem, không tạo đơn")) }
            return
        }
        val target = s.target
        if (target != null) {
            // A parked target with an empty cart still goes ahead: nothing is added and the order
            // is only sent to the kitchen.
            if (s.cart.isNotEmpty() || target.status == "PARKED") {
                launchBusy {
                    addToTarget(target, s.cart)
                    // This runs after addToTarget, so a parked order's item list is overwritten
                    // before the kitchen is sent it.
                    if (target.status == "PARKED") api.sendToKitchen(target.id)
                    afterOrder()
                    showDone(
                        DoneState(
                            target.id, target.publicId, false, target.total,
                            appended = s.cart.isNotEmpty(), sentOnly = s.cart.isEmpty()
                        )
                    )
                }
            }
        } else if (s.cart.isNotEmpty() && deliveryReady()) {
            // A retry calls createOrder again, so it reads the state fresh and repeats the busy,
            // write and delivery checks. The target branch has no retry.
            launchBusy(retry = { createOrder() }) {
                val order = api.createOrder(newOrder(null))
                afterOrder()
                showDone(DoneState(order.id, order.publicId, false, order.total))
            }
        }
    }

    /** Đơn giữ: ghi đè danh sách món; đơn đã gửi bếp: thêm dòng mới. */
    private suspend fun addToTarget(target: OrderDetailDto, cart: List<CartLine>) {
        if (cart.isEmpty()) return
        if (target.status == "PARKED") {
            api.updateItems(target.id, UpdateOrderItemsInput(items(cart), orderKey))
        } else {
            api.appendItems(target.id, AppendOrderItemsInput(items(cart), orderKey))
        }
    }

    /** Đồng bộ `detail`/`target` sau khi sửa (xoá món/ghi chú/đổi loại…). */
    internal fun refreshTarget(fresh: OrderDetailDto) = _state.update {
        it.copy(
            target = if (it.target?.id == fresh.id) fresh else it.target,
            detail = if (it.detail?.id == fresh.id) fresh else it.detail,
        )
    }

    /** Lưu ghi chú cho một dòng đơn rồi đồng bộ `target`/`detail` theo đơn trả về. */
    fun updateItemNote(orderId: String, itemId: String, note: String) =
        launchBusy {
            refreshTarget(api.updateItemNote(orderId, itemId, UpdateOrderItemNoteInput(note = note.trim())))
        }

    /** Xoá một dòng khỏi đơn giữ đang chọn. */
    fun removeHeldLine(itemId: String) {
        // Only PARKED orders can lose lines. Any other target, or none, does nothing.
        val target = _state.value.target?.takeIf { it.status == "PARKED" } ?: return
        launchBusy {
            refreshTarget(api.updateItems(target.id, UpdateOrderItemsInput(removeItemIds = listOf(itemId))))
            // Reloads the orders after the removal so the list shows the changed order.
            loadOrders()
        }
    }

    /** Đổi khách / ghi chú của đơn giữ đang chọn. */
    fun updateHeld(customerId: String? = null, note: String? = null) {
        val target = _state.value.target?.takeIf { it.status == "PARKED" } ?: return
        launchBusy {
            refreshTarget(api.updateItems(target.id, UpdateOrderItemsInput(customerId = customerId, note = note)))
        }
    }

    /** Đổi loại đơn mục tiêu; giao hàng phải có địa chỉ trước. */
    fun setTargetType(type: OrderType, tableId: String? = null) {
        val s = _state.value
        val target = s.target ?: return
        val input: FulfilmentInput? = if (type == OrderType.DELIVERY) {
            if (s.delivery.line1.isBlank()) {
                showNotice(tr("Nhập địa chỉ giao trước"))
                return
            }
            // The fulfilment is built from a copy of the state forced to DELIVERY with no target,
            // and the live state is not changed.
            fulfilment(s.copy(orderType = OrderType.DELIVERY, target = null), false)
        } else {
            null
        }
        launchBusy { applyTargetType(target, type, input, tableId) }
    }

    /** Tạo đơn giữ (PARKED) từ giỏ hiện tại. */
    fun parkOrder() {
        val s = _state.value
        // Parking always creates a new order, so a non-empty cart and no selected target are
        // required.
        if (s.busy || s.cart.isEmpty() || s.target != null) return
        if (!s.canWrite) {
            _state.update { it.copy(notice = tr("Tài khoản này chỉ được xem, không tạo đơn")) }
            return
        }
        launchBusy(retry = { parkOrder() }) {
            val order = api.createOrder(newOrder(null).copy(park = true))
            afterOrder()
            showDone(DoneState(order.id, order.publicId, false, order.total, parked = true))
        }
    }

    fun openCharge() {
        val s = _state.value
        // Read-only accounts get a notice instead of a charge, before any target or cart check.
        if (!s.canWrite) {
            _state.update { it.copy(notice = tr("Tài khoản này chỉ được xem, không tạo đơn")) }
            return
        }
        val target = s.target
        if (target != null) {
            // An existing target order is charged directly, skipping the cart, quote and delivery
            // checks below.
            launchBusy { beginCharge(target, label = "") }
            // The shift is refreshed in a separate coroutine only when not yet loaded, so the
            // charge does not wait on it.
            if (!s.shiftLoaded) viewModelScope.launch { refreshShift() }
            return
        }
        // Returns silently, with no notice, when the cart is empty, unpriced or delivery is not
        // ready.
        if (s.cart.isEmpty() || s.quote == null || !deliveryReady()) return
        _state.update { it.copy(charge = ChargeState()) }
        if (!s.shiftLoaded) viewModelScope.launch { refreshShift() }
    }

    /** Opens the charge for an order read fresh, so a payment taken elsewhere counts; [label] names it in the notice. */
    private suspend fun beginCharge(target: OrderDetailDto, label: String) {
        val fresh = api.order(target.id)
        // Nothing left to pay: say so instead of opening an empty charge.
        if (fresh.dueMinor == 0L) {
            showNotice(tr("Đơn {0} đã thanh toán đủ", label.ifEmpty { fresh.publicId }))
            return
        }
        _state.update { it.copy(target = fresh, charge = ChargeState()) }
    }

    fun closeCharge() {
        val charge = _state.value.charge
        val teya = charge?.teya
        val payment = teya?.payment
        // A payment still in flight, or one that has succeeded, keeps the charge open.
        if (payment == null || payment.final) {
            if (payment?.status != "SUCCESSFUL") {
                chargeJob?.cancel()
                // Only a charge that reached the card terminal has a saved run to clear.
                if (teya != null) saveRun(null)
                // Read before the update below drops the charge and its resumed amount.
                val hadSplit = _state.value.charge?.resumedAmount != null
                _state.update { it.copy(charge = null) }
                if (hadSplit) afterOrder()
            }
        }
    }

    fun pickMethod(method: PayMethod) =
        _state.update { s ->
            s.copy(charge = s.charge?.copy(
                method = method,
                // Only cash keeps the amount already typed.
                cashGiven = if (method == PayMethod.CASH) s.charge.cashGiven else "",
                error = null,
            ))
        }

    fun setKeepChange(on: Boolean) =
        _state.update { s -> s.copy(charge = s.charge?.copy(keepChange = on)) }

    /** Switches the item split on or off, clearing picks and amounts and making sure a split key exists. */
    fun setByItems(on: Boolean) =
        _state.update { s ->
            s.copy(charge = s.charge?.copy(
                cashGiven = "", split = 1, customAmount = "",
                byItems = on,
                itemPicks = emptyMap(),
                splitKey = s.charge.splitKey.ifEmpty { newKey() },
            ))
        }

    /** Pick quantity for one line, clamped to the line's quantity on the target order. */
    fun setItemPick(itemId: String, qty: Int) =
        _state.update { s ->
            val max = s.target?.items?.find { it.id == itemId }?.quantity ?: 0
            // With a line quantity of 3, a pick of 5 becomes 3 and -1 becomes 0; an unknown item
            // clamps to 0.
            s.copy(charge = s.charge?.let { ch ->
                ch.copy(
                    cashGiven = "",
                    itemPicks = ch.itemPicks + (itemId to qty.coerceIn(0, max)),
                )
            })
        }

    fun setTip(pick: String?) =
        _state.update { s -> s.copy(charge = s.charge?.copy(tipPick = pick)) }

    /** Custom tip: digits and separators only, at most 7 characters. */
    fun setTipCustom(text: String) =
        _state.update { s ->
            s.copy(
                charge = s.charge?.copy(
                    tipCustom = text.filter { it.isDigit() || it == ',' || it == '.' }
                        .take(7),
                )
            )
        }

    /** Even split count: at least 2 on the even tab, at most 20, and never below the shares already paid plus one. */
    fun setSplit(n: Int) =
        _state.update { s ->
            s.copy(charge = s.charge?.let { ch ->
                val floor = if (ch.tab == SplitTab.EVEN) 2 else 1
                // With 3 shares paid, a request for 2 on the even tab gives 4; the paid-shares
                // floor also wins over the cap of 20.
                ch.copy(cashGiven = "", split = n.coerceIn(floor, 20).coerceAtLeast(ch.paidShares + 1), customAmount = "")
            })
        }

    fun setSplitTab(tab: SplitTab) {
        val charge = _state.value.charge ?: return
        // No switching once a share is paid, while busy, or to the tab already shown.
        if (charge.paidShares > 0 || charge.busy || tab == charge.tab) return
        when (tab) {
            // A split count above 2 is kept when moving to the even tab.
            SplitTab.EVEN -> updateCharge {
                it.copy(
                    cashGiven = "", split = maxOf(2, it.split), evenCustom = false, customAmount = "",
                    byItems = false, itemPicks = emptyMap(),
                )
            }
            // Delegates so the item tab also gets a split key.
            SplitTab.ITEM -> setByItems(true)
            SplitTab.FULL -> updateCharge {
                it.copy(
                    cashGiven = "", split = 1, evenCustom = false, customAmount = "",
                    byItems = false, itemPicks = emptyMap(),
                )
            }
        }
    }

    /**
     * The amount due changes, so typed cash and custom amounts are cleared.
     */
    fun setEvenCustom(on: Boolean) =
        updateCharge {
            it.copy(cashGiven = "", evenCustom = on, customAmount = "")
        }

    /** Custom amount: digits and separators only, at most 9 characters. */
    fun setCustomAmount(text: String) =
        _state.update { s ->
            s.copy(
                charge = s.charge?.copy(
                    cashGiven = "",
                    customAmount = text.filter { it.isDigit() || it == ',' || it == '.' }
                        .take(9),
                )
            )
        }

    /** Cash handed over: digits and separators only, at most 9 characters. */
    fun setCashGiven(text: String) =
        _state.update { s ->
            s.copy(
                charge = s.charge?.copy(
                    cashGiven = text.filter { it.isDigit() || it == ',' || it == '.' }
                        .take(9),
                )
            )
        }

    /** Confirm the charge: resume a saved card run, split out the picked items, or settle what is due. */
    fun confirmCharge() {
        val s = _state.value
        val c = s.charge ?: return
        val method = c.method ?: return
        // The busy flag keeps a second tap from starting another charge while one is still in
        // flight.
        if (c.busy) return

        // A saved card run that has neither failed nor been cancelled goes back to the terminal.
        val saved = loadRun()
        if (method == PayMethod.CREDIT_CARD && saved != null) {
            val status = c.teya?.payment?.status
            // A null status (no payment recorded yet) also resumes the saved run; only a failed or
            // cancelled run starts over.
            if (status != "FAILED" && status != "CANCELLED") {
                runTerminal(saved); return
            }
        }

        if (c.byItems) {
            val order = s.target ?: return
            // Zero-quantity picks are dropped, so an item set to 0 counts as not picked.
            val picks = c.itemPicks.filterValues { it > 0 }
            if (picks.isEmpty()) { setChargeError(tr("Chọn món người này trả")); return }
            // Split off the picked items unless they cover the whole order.
            if (order.items.any { (picks[it.id] ?: 0) < it.quantity }) {
                launchBusy {
                    val res = api.splitOrder(order.id, SplitOrderInput(picks.map { RefundLineInput(it.key, it.value) }, idempotencyKey = c.splitKey))
                    // The split key is cleared after success so a later split does not reuse it.
                    _state.update { it.copy(
                        target = res.newOrder,
                        charge = it.charge?.copy(info = tr("Phần còn lại vẫn ở đơn {0}", res.source.publicId), byItems = false, itemPicks = emptyMap(), splitKey = ""),
                    ) }
                    loadTables()
                    // Settle the same way confirmCharge → settle would, using the updated state.
                    confirmCharge()
                }
                return
            }
            // Every item is picked: charge the whole order instead.
            updateCharge { it.copy(byItems = false, itemPicks = emptyMap()) }
            // Re-entry cannot loop here because byItems is now false.
            confirmCharge()
            return
        }

        // Splitting without an order yet: create it first, then charge against it.
        if ((c.split > 1 || c.customAmount.isNotBlank()) && s.target == null) {
            if (deliveryReady()) {
                launchBusy {
                    val created = api.createOrder(newOrder(null))
                    val detail = api.order(created.id)
                    quoteJob?.cancel()
                    // The cart now lives in the created order, so the key is renewed for the next
                    // cart, and the cart is cleared. The target is set, so the re-entry below
                    // skips this branch.
                    orderKey = newKey()
                    _state.update { it.copy(
                        cart = emptyList(), discount = null, target = detail, quote = null,
                        customer = null, delivery = DeliveryForm(), noAutoDiscount = false, orderNote = "",
                    ) }
                    confirmCharge()
                }
            }
            return
        }

        val dueMinor = s.dueMinor(method) ?: return
        val dueLabel = fromMinor(dueMinor)

        if (method == PayMethod.CASH) {
            if (s.shift == null) {
                setChargeError(tr("Chưa mở ca — mở ca ở mục Ca trước khi nhận tiền mặt")); return
            }
            // A blank amount means nothing was typed and the charge goes ahead. Text that does not
            // parse is an error.
            val given = c.cashGiven.ifBlank { null }?.let { toMinor(it) }
            if (c.cashGiven.isNotBlank() && given == null) { setChargeError(tr("Số tiền khách đưa không hợp lệ")); return }
            if (given != null && given < dueMinor) {
                setChargeError(tr("Khách đưa chưa đủ {0}", formatMoney(dueLabel, s.currency))); return
            }
            // For example, with 100000 due and 120000 given, keeping the change records a tip of
            // 20000 and no change. Otherwise the change is 20000.
            val wantChange = c.keepChange && s.tipsEnabled && given != null && given > dueMinor
            val pay = PaymentShareInput(
                amount = dueLabel, method = method,
                cashIn = given?.let { fromMinor(it) },
                keepChange = wantChange.takeIf { it },
            )
            val change = if (wantChange) null else given?.minus(dueMinor)?.let { fromMinor(it) }
            val tendered = given?.let { fromMinor(it) }
            val tip = given?.takeIf { wantChange }?.minus(dueMinor)?.let { fromMinor(it) }
            settle(currentSettle(listOf(pay)), method, change, tendered, tip)
            return
        }

        // Non-cash: a tip only counts when it is positive and asked for this method.
        val saveT = tipMinor(c, dueMinor)
        val tip = saveT.takeIf { it > 0 && s.tipAsked(method) }?.let { fromMinor(it) }
        // The run is saved before the terminal opens, so it can be resumed later.
        if (method == PayMethod.CREDIT_CARD && s.teyaOn) {
            // Order details go into the run only when no order exists yet, because an existing
            // order already carries them.
            val run = PendingTerminalRun(
                idempotencyKey = newKey(), amount = dueLabel, orderType = s.orderType.name, items = items(s.cart),
                orderKey = orderKey, orderId = s.target?.id, tableId = s.tableFor?.id, discount = s.discount.takeIf { s.target == null },
                note = s.orderNote.trim().ifEmpty { null }.takeIf { s.target == null },
                customerId = s.customer?.id.takeIf { s.target == null },
                fulfilment = fulfilment(s, false).takeIf { s.target == null }, deliveryFee = typedDeliveryFee(s).takeIf { s.target == null },
                noAutoDiscount = (s.noAutoDiscount && s.target == null).takeIf { it },
                tip = tip,
            )
            // The run is saved before the terminal opens, so an interrupted payment can be resumed
            // by the check at the top.
            saveRun(run); runTerminal(run); return
        }
        if (method == PayMethod.CREDIT_CARD && s.brirovioOn) {
            val run = PendingTerminalRun(
                idempotencyKey = newKey(), amount = dueLabel, orderType = s.orderType.name, items = items(s.cart),
                orderKey = orderKey, orderId = s.target?.id, tableId = s.tableFor?.id, discount = s.discount.takeIf { s.target == null },
                note = s.orderNote.trim().ifEmpty { null }.takeIf { s.target == null },
                customerId = s.customer?.id.takeIf { s.target == null },
                fulfilment = fulfilment(s, false).takeIf { s.target == null }, deliveryFee = typedDeliveryFee(s).takeIf { s.target == null },
                noAutoDiscount = (s.noAutoDiscount && s.target == null).takeIf { it },
                tip = tip, brirovio = true,
            )
            saveRun(run); runBrirovio(run); return
        }
        val pay = PaymentShareInput(amount = dueLabel, method = method, tipAmount = tip)
        settle(currentSettle(listOf(pay)), method, null, tip = tip)
    }

    /** The order-create payload for the current cart. */
    private fun newOrder(payments: List<PaymentShareInput>?): CreateOrderInput {
        val s = _state.value
        val tableId = s.tableFor?.id
        // Choosing a table always makes the order dine-in, whatever order type is selected.
        val type = if (s.tableFor != null) "DINE_IN" else s.orderType.name
        // Retrying the same cart sends the same key, so the server can spot a repeated create.
        return CreateOrderInput(
            type = type, items = items(s.cart), tableId = tableId,
            discount = s.discount, idempotencyKey = orderKey,
            note = s.orderNote.trim().ifEmpty { null },
            customerId = s.customer?.id,
            fulfilment = fulfilment(s, payments == null),
            deliveryFee = typedDeliveryFee(s),
            noAutoDiscount = if (s.noAutoDiscount) true else null,
            payments = payments,
        )
    }

    /** Charge target: settle the open order, or create one with the payments. */
    private fun currentSettle(payments: List<PaymentShareInput>): Settle {
        val target = _state.value.target
        // With no open order, the payments go with the order create in one request.
        return if (target != null) Settle.Pay(target.id, payments) else Settle.Create(newOrder(payments))
    }

    /**
     * Creates a card-terminal payment for [run], polls it until it is final, then settles it or
     * reports the failure.
     */
    private fun runTerminal(run: PendingTerminalRun) {
        // Only one charge runs at a time: starting a new run cancels the previous poll before it
        // can settle.
        chargeJob?.cancel()
        chargeJob = viewModelScope.launch {
            // Keep an existing terminal run so the panel stays up while a new payment is created.
            updateCharge { it.copy(teya = it.teya ?: TeyaRun(null), busy = true, error = null) }
            val p0 = try {
                api.createTeyaPayment(
                    CreateTeyaPaymentInput(
                        amount = run.amount,
                        idempotencyKey = run.idempotencyKey,
                        terminalName = _state.value.teya?.terminalName.orEmpty(),
                        tip = run.tip,
                    ),
                )
            } catch (e: CancellationException) {
                // Rethrow cancellation so that cancelling chargeJob stops this run instead of
                // surfacing it as an error message.
                throw e
            } catch (e: Exception) {
                // A 401 goes to sessionExpired and leaves without setting an error.
                if (e is ApiException && e.status == 401) {
                    sessionExpired()
                    return@launch
                }
                updateCharge { it.copy(busy = false, error = e.userMessage()) }
                return@launch
            }
            var p = p0
            updateCharge { it.copy(teya = TeyaRun(p)) }
            // Bring the terminal's payment app up while the payment is still open.
            if (!p.final) {
                openCardTerminalApp()
            }
            while (!p.final) {
                delay(1500)
                try {
                    val fresh = api.teyaPayment(p.id)
                    updateCharge { state ->
                        state.copy(teya = state.teya?.copy(payment = fresh, warning = null) ?: TeyaRun(fresh))
                    }
                    p = fresh
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    if (e is ApiException && e.status == 401) {
                        sessionExpired()
                        return@launch
                    }
                    updateCharge { state ->
                        state.copy(teya = state.teya?.copy(warning = tr("Mất kết nối — đang kiểm tra lại máy thẻ…")))
                    }
                    // A failed poll waits 2 s on top of the 1.5 s loop delay, so retries come
                    // about 3.5 s apart. p is unchanged, so polling goes on until the payment is
                    // final.
                    delay(2000)
                }
            }
            if (p.status == "SUCCESSFUL") {
                // Only a SUCCESSFUL payment records its id and is settled; any other final status
                // ends in teyaFailure.
                lastTeyaPaymentId = p.id
                val share = PaymentShareInput(
                    amount = run.amount,
                    method = PayMethod.CREDIT_CARD,
                    terminalPaymentId = p.id,
                    tipAmount = run.tip,
                )
                settleNow(settleFor(run, share), PayMethod.CREDIT_CARD, null, tip = run.tip)
            } else {
                saveRun(null)
                updateCharge { it.copy(busy = false, error = teyaFailure(p)) }
            }
        }
    }

    /** Pays an existing order when the run has one, else creates the order with this payment. */
    private fun settleFor(run: PendingTerminalRun, share: PaymentShareInput): Settle {
        val orderId = run.orderId
        if (orderId != null) {
            return Settle.Pay(orderId, listOf(share))
        }
        return Settle.Create(
            CreateOrderInput(
                type = if (run.tableId != null) "DINE_IN" else run.orderType,
                items = run.items,
                payments = listOf(share),
                tableId = run.tableId,
                discount = run.discount,
                idempotencyKey = run.orderKey,
                note = run.note,
                customerId = run.customerId,
                fulfilment = run.fulfilment,
                deliveryFee = run.deliveryFee,
                noAutoDiscount = run.noAutoDiscount,
            ),
        )
    }

    private fun runBrirovio(run: PendingTerminalRun) {
        chargeJob?.cancel()
        chargeJob = viewModelScope.launch {
            // Mark the charge busy and clear the previous error.
            updateCharge { it.copy(busy = true, error = null) }
            // Latest state of the run, persisted whenever the token changes.
            var current = run
            // A run already marked paid with a token skips the charge and goes straight to
            // settling, so a retry after a failed settle never takes the card twice.
            val paid = if (run.brirovioToken != null && run.brirovioPaid) BrirovioOutcome.Paid(run.brirovioToken)
            else try {
                brirovioPay(
                    amountMinor = toMinor(run.amount) ?: 0L,
                    tipMinor = run.tip?.let { toMinor(it) } ?: 0L,
                    currency = _state.value.currency,
                    orderRef = run.orderKey, resumeToken = run.brirovioToken,
                    { api.brirovioCredentials() },
                    { newToken ->
                        current = current.copy(brirovioToken = newToken)
                        // Each new token is saved as soon as it arrives, so a run reloaded by
                        // loadRun can resume the same charge with resumeToken.
                        saveRun(current)
                    },
                )
            } catch (e: CancellationException) {
                // This catch must stay above the generic Exception catch, since
                // CancellationException is an Exception and would otherwise become NotReady.
                throw e // never swallow cancellation
            } catch (e: Exception) {
                // A 401 means the session is gone.
                if (e is ApiException && e.status == 401) { sessionExpired(); return@launch }
                // Card not taken; report why.
                BrirovioOutcome.NotReady(e.userMessage())
            }
            when (paid) {
                is BrirovioOutcome.Paid -> {
                    // The paid flag is persisted before settling; if settling fails, the saved run
                    // makes the next retry take the skip path above.
                    current = current.copy(brirovioToken = paid.token, brirovioPaid = true)
                    saveRun(current)
                    // Money is taken — persist the token, then settle.
                    val s = settleFor(current, PaymentShareInput(run.amount, PayMethod.CREDIT_CARD, brirovioPaymentToken = paid.token, tipAmount = run.tip))
                    settleNow(s, PayMethod.CREDIT_CARD, null, tip = run.tip)
                }
                is BrirovioOutcome.NotPaid -> {
                    // Card not taken — nothing to settle. Drop the pending run
                    // and show the reason.
                    saveRun(null)
                    updateCharge { it.copy(busy = false, error = paid.message) }
                }
                is BrirovioOutcome.NotReady -> {
                    // Card not taken — drop the pending run, release the busy
                    // state and show the reason.
                    saveRun(null)
                    updateCharge { it.copy(busy = false, error = paid.message) }
                }
            }
        }
    }

    // Retries recording a card payment that is still pending; Brirovio runs go
    // through runBrirovio, all others through runTerminal.
    fun retrySaveApproved() {
        val run = loadRun() ?: return
        if (run.brirovio) runBrirovio(run) else runTerminal(run)
    }

    // Restores the charge pane for a pending card run and resumes it.
    private fun resumeTerminalRun() {
        val run = loadRun() ?: return
        // Restored from the saved run so the order matches the charge being resumed.
        orderKey = run.orderKey
        _state.update {
            it.copy(
                charge = ChargeState(
                    resumedAmount = run.amount, method = PayMethod.CREDIT_CARD,
                    teya = if (run.brirovio) null else TeyaRun(null),
                ),
            )
        }
        if (run.brirovio) runBrirovio(run) else runTerminal(run)
    }

    // Asks the server to cancel a Teya payment that is still in progress.
    fun cancelTerminal() {
        val p = _state.value.charge?.teya?.payment ?: return
        if (p.`final`) return  // already resolved
        // Mark the run as cancelling before the cancel request goes out.
        updateCharge { it.copy(teya = it.teya?.copy(cancelling = true)) }
        viewModelScope.launch {
            runCatching { api.cancelTeyaPayment(p.id) }.onFailure { e ->
                // Show why the cancel failed.
                updateCharge { it.copy(error = (e as? Exception)?.let { ex -> ex.userMessage() }) }
            }
        }
    }

    // Releases a Teya payment stuck in CANCELLING.
    fun releaseTerminal() {
        val p = _state.value.charge?.teya?.payment ?: return
        // Release only applies while the payment is still CANCELLING.
        if (p.status != "CANCELLING") return
        viewModelScope.launch {
            runCatching { api.releaseTeyaPayment(p.id) }.onFailure { e ->
                // Show why the release failed.
                updateCharge { it.copy(error = (e as? Exception)?.let { ex -> ex.userMessage() }) }
            }
        }
    }

    /**
     * CANCELLED is checked first, so it wins over any statusReason; TERMINAL_UNREACHABLE gets its
     * own message before the generic reason text.
     */
    private fun teyaFailure(p: TeyaPaymentDto): String = when {
        p.status == "CANCELLED" -> tr("Đã huỷ trên máy thẻ")
        p.statusReason == "TERMINAL_UNREACHABLE" ->
            tr("Không kết nối được máy thẻ — kiểm tra máy thẻ đã bật và có mạng")
        p.statusReason != null -> tr("Máy thẻ từ chối: {0}", p.statusReason)
        else        -> tr("Thanh toán thẻ không thành công")
    }

    private fun settle(target: Settle, method: PayMethod, change: String?, cashGiven: String? = null, tip: String? = null) {
        // Cancelling any running charge first keeps at most one settlement in flight, so two taps
        // cannot finalize the same order twice.
        chargeJob?.cancel()
        chargeJob = viewModelScope.launch { settleNow(target, method, change, cashGiven, tip) }
    }

    private suspend fun settleNow(
        target: Settle, method: PayMethod, change: String?, cashGiven: String? = null, tip: String? = null,
    ) {
        updateCharge { it.copy(busy = true, error = null) }
        try {
            val (orderId, publicId, total) = when (target) {
                is Settle.Create -> {
                    val o = api.createOrder(target.input)
                    Triple(o.id, o.publicId, o.total)
                }
                is Settle.Pay -> {
                    val r = api.payOrder(target.orderId, PayOrderInput(target.payments))
                    // Amount charged this call, summed from the inputs in minor units.
                    val paidMinor = target.payments.sumOf { toMinor(it.amount) ?: 0L }
                    if (!r.paid) {
                        saveRun(null)
                        val order = api.order(target.orderId)
                        // If the response's remaining amount cannot be converted, the freshly
                        // fetched order's due amount is used instead.
                        val remainingMinor = toMinor(r.remaining) ?: order.dueMinor
                        val change = if (change != null && (toMinor(change) ?: 0L) > 0) " · " +
                            tr("Tiền thối: {0}", formatMoney(change, _state.value.currency)) else ""
                        // Partly paid: start a fresh charge for the next share and keep the order as target.
                        _state.update {
                            val c0 = it.charge ?: ChargeState()
                            val split = c0.split > 1
                            val paidShares = c0.paidShares + 1
                            // The share count grows to stay one ahead of the shares paid. For
                            // example, split 2 with the second share now paid gives max(2, 3) = 3.
                            // An unsplit charge keeps its count.
                            val split2 = if (split) maxOf(c0.split, paidShares + 1) else c0.split
                            val notice = tr("Đã thu {0} — còn {1}",
                                formatMoney(fromMinor(paidMinor), it.currency),
                                formatMoney(fromMinor(remainingMinor), it.currency)) + change
                            it.copy(
                                charge = ChargeState(
                                    split = split2,
                                    paidShares = paidShares,
                                    evenCustom = c0.evenCustom,
                                    paidAmounts = c0.paidAmounts + paidMinor,
                                    info = notice,
                                ),
                                target = order,
                            )
                        }
                        return
                    }
                    // Fully paid: take the public id from the matching target, else fetch it.
                    val token = target.orderId
                    val t = _state.value.target?.takeIf { target.orderId == it.id }
                    // A failed lookup does not abort settlement; the order still finishes.
                    val pub = t?.publicId ?: runCatching { api.order(token).publicId }.getOrDefault("")
                    // The elvis binds before the comparison, so a missing charge counts as split
                    // 1. A split charge reports the whole order total; otherwise it reports only
                    // what this call paid.
                    val total = (if (_state.value.charge?.split ?: 1 > 1) _state.value.target?.total else null)
                        ?: fromMinor(paidMinor)
                    Triple(token, pub, total)
                }
            }
            // Customer e-mail goes with the finished order.
            val email = _state.value.customer?.email
            _state.update { it.copy(charge = null) }
            afterOrder()
            val withTeya = method == PayMethod.CREDIT_CARD && s0Teya()
            val done = DoneState(orderId, publicId, true, total, method, cashGiven, change,
                tip = tip,
                email = email,
                teyaPaymentId = if (withTeya) lastTeyaPaymentId else null,
            )
            // The id is cleared even when it was not attached, so it never reaches a later order.
            lastTeyaPaymentId = null
            _state.update { it.copy(done = done) }
            autoPrint(done)
        } catch (e: CancellationException) {
            // Cancellation is rethrown so a replaced or cleared job stops quietly instead of
            // showing an error message.
            throw e
        } catch (e: Exception) {
            // Polling stops before error handling so the charge screen is not left spinning.
            updateCharge { it.copy(busy = false) }
            if (!handleActionError(e) {
                    // Approved-but-unsaved run → retry the order write, never re-charge.
                    if (loadRun() != null) retrySaveApproved() else confirmCharge()
                }
            ) updateCharge { it.copy(error = e.userMessage()) }
        }
    }

    /** Returns true when the error was handled here (PIN prompt, wrong PIN or expired session). */
    private fun handleActionError(e: Exception, retry: () -> Unit): Boolean {
        if (e !is ApiException) return false
        if (e.code == "MANAGER_PIN_REQUIRED") {
            pinRetry = retry
            _state.update { it.copy(askManagerPin = true, managerPinFor = pinReason) }
            return true
        }
        // Checked before the session-expiry branch so that a 401 caused by a rejected action PIN
        // reports a wrong PIN instead of logging out. The flag is cleared so the next error is
        // judged normally.
        if ((e.status == 401 || e.status == 403) && usedActionPin) {
            usedActionPin = false
            _state.update { it.copy(error = tr("PIN quản lý không đúng")) }
            return true
        }
        // Also placed before the session check. A 401 while the discount carries a manager PIN is
        // read as that PIN being wrong.
        if (e.status == 401 && _state.value.discount?.managerPin != null) {
            // The manager PIN sent with the discount was rejected: drop it so it can be entered again.
            _state.update {
                it.copy(
                    error = tr("PIN quản lý không đúng"),
                    discount = it.discount?.copy(managerPin = null),
                )
            }
            return true
        }
        if (e.status == 401 && _state.value.screen == Screen.Pos) {
            sessionExpired()
            return true
        }
        return false
    }

    fun submitManagerPin(pin: String) {
        // With a pending reason, the PIN is kept for the action and the discount is left without
        // it. Otherwise the PIN rides on the discount.
        if (pinReason != null) actionPin = pin
        pinReason = null
        _state.update {
            it.copy(
                askManagerPin = false,
                discount = if (actionPin != null) it.discount else it.discount?.copy(managerPin = pin),
            )
        }
        loadRun()?.let { run ->
            saveRun(run.copy(discount = run.discount?.copy(managerPin = pin)))
        }
        // The retry runs only after the PIN has been stored, so the repeated call picks it up.
        pinRetry?.invoke()
        pinRetry = null
    }

    fun cancelManagerPin() {
        pinRetry = null
        pinReason = null
        _state.update { it.copy(askManagerPin = false) }
    }

    /** Loads the discounts usable at the counter; a failed load leaves the list empty. */
    fun loadDiscounts(): Job = viewModelScope.launch {
        val list = runCatching { api.discounts() }.getOrDefault(emptyList())
        _state.update { s ->
            s.copy(discounts = list.filter { it.isActive && it.applyToCounter })
        }
    }

    fun applyDiscount(input: OrderDiscountInput, label: String) {
        val target = _state.value.target
        if (target != null) {
            // The discount is stored before the call so a retry after a PIN prompt re-reads it
            // with the manager PIN attached.
            _state.update { it.copy(discount = input) }
            launchBusy({ applyDiscount(_state.value.discount ?: input, label) }) {
                val dto = api.applyOrderDiscount(target.id, _state.value.discount ?: input)
                // Once applied, the discount lives on the order, so the local copy is cleared.
                _state.update { it.copy(tab = Tab.NewOrder, target = dto, discount = null) }
            }
            return
        }
        // With no order yet, the discount stays local and takes effect through the next quote.
        _state.update { it.copy(tab = Tab.NewOrder, discount = input, discountLabel = label) }
        requote(_state.value.cart)
    }

    fun removeDiscount() {
        val s = _state.value
        val target = s.target
        if (target?.discount != null) {
            launchBusy {
                val dto = api.removeOrderDiscount(target.id)
                _state.update { it.copy(target = dto, discount = null, discountLabel = null) }
            }
            return
        }
        // An automatic discount from the quote can only be switched off, not cleared.
        val autoApplied = s.discount == null && s.quote?.discount?.kind == "AUTO"
        _state.update {
            if (autoApplied) {
                it.copy(noAutoDiscount = true)
            } else {
                it.copy(discount = null, discountLabel = null)
            }
        }
        requote(_state.value.cart)
    }

    /** Current UI state */

    /** Close the cash session with the counted closing amount. */
    fun closeShift(counted: String, notes: String) {
        val shift = _state.value.shift ?: return
        // Bad input stops here with an error and no request is sent.
        val countedMinor = toMinor(counted) ?: run {
            _state.update { it.copy(error = tr("Số tiền đếm được không hợp lệ")) }
            return
        }

        launchBusy {
            api.closeShift(
                id = shift.id,
                body = CloseCashSessionInput(
                    countedCash = fromMinor(countedMinor),
                    notes = notes.trim().ifEmpty { null },
                ),
            )
            // Fetch the Z report best-effort; a read failure here does not
            // undo the successful close.
            val z = runCatching { api.zReport(shift.id) }.getOrNull()
            _state.update {
                it.copy(
                    lastZ = z,
                )
            }
            refreshShift()

            // Auto-print the Z report, best-effort.
            if (z != null && _state.value.printerReady) {
                // Print failures are swallowed so they cannot surface as a failed close.
                runCatching { printer.print(zReportLines(z)) }
            }
        }
    }

    /** Record a cash-in or cash-out movement against the open session. */
    fun addCashMovement(type: String, amount: String, reason: String, done: () -> Unit) {
        val shift = _state.value.shift ?: return
        // Zero and negative amounts are rejected the same way as unparseable text, so no request
        // is sent.
        val minor = toMinor(amount)
            ?.takeIf { it > 0 } ?: run {
            _state.update { it.copy(error = tr("Số tiền không hợp lệ")) }
            return
        }
        launchBusy {
            api.addCashMovement(
                id = shift.id,
                body = CashMovementInput(type = type, amount = fromMinor(minor), reason = reason.trim()),
            )
            // Runs only after the request returns without throwing, so a failed movement leaves
            // the caller's form open.
            done()
            refreshShift()
        }
    }

    /** Download and open the tax report for the last shift. */
    fun openTaxReport() {
        val z = _state.value.lastZ ?: return
        // Without a branch id on the Z report, the signed-in branch scopes
        // the report.
        launchBusy {
            val branchId = z.branchId ?: _state.value.branchId
            // A session with no close time gives a report ending at its own opening time.
            val to = z.closedAt ?: z.openedAt
            val bytes = api.taxReportPdf(branchId, z.openedAt, to, I18n.lang.code)
            val opened = openPdf(bytes, "tax-report_${z.openedAt.take(10)}.pdf")
            if (!opened) {
                _state.update { it.copy(error = tr("Không mở được PDF trên máy này")) }
            }
        }
    }

    /** Print the last shift's Z report. */
    fun printZ() {
        val z = _state.value.lastZ ?: return
        // Unlike the other actions this skips launchBusy and reports print failures through its
        // own message.
        viewModelScope.launch {
            runCatching { printer.print(zReportLines(z)) }
                .onFailure { t ->
                    _state.update { it.copy(error = tr("In lỗi: {0}", (t as? Exception)?.userMessage())) }
                }
        }
    }

    fun loadTeam(): Job = viewModelScope.launch {
        // Any failure stores an empty team list instead of keeping the previous one.
        val team = runCatching { api.team() }.getOrDefault(emptyList())
        _state.update { it.copy(team = team) }
    }

    fun loadTeyaStatus() {
        viewModelScope.launch {
            try {
                val st = api.teyaStatus()
                // A successful load clears any earlier error.
                _state.update { it.copy(teyaStatus = st, teyaStatusError = null, error = null) }
            } catch (e: CancellationException) {
                // Rethrow cancellation so the catch-all below doesn't swallow it or report a
                // cancelled scope as a user-facing error.
                throw e
            } catch (e: Exception) {
                // A 403 means the user is not a manager.
                val msg = (e as? ApiException)?.takeIf { it.status == 403 }
                    ?.let { tr("Chỉ quản lý mới cài đặt được máy thẻ.") } ?: e.userMessage()
                _state.update { it.copy(teyaStatusError = msg) }
            }
        }
    }

    private suspend fun afterTeyaChange(st: TeyaStatusDto) {
        _state.update { it.copy(teyaStatus = st) }
        // The status is stored first, so a failed config fetch is ignored and the previous
        // teya config stays.
        runCatching { api.teyaPosConfig() }.onSuccess { pc: TeyaPosConfigDto -> _state.update { it.copy(teya = pc) } }
    }

    fun startTeyaConnect() {
        // Only one poll loop may run at a time, so starting again cancels the previous one.
        connectJob?.cancel()
        connectJob = viewModelScope.launch {
            try {
                val start = api.teyaConnect()
                _state.update { it.copy(teyaConnect = start) }
                // Poll until the connect code expires, is denied, or the merchant connects.
                val deadline = TimeSource.Monotonic.markNow() + start.expiresIn.seconds
                while (deadline.hasNotPassedNow()) {
                    // Polls no faster than every 2 seconds; an interval of 0 or 1 still waits 2000
                    // ms.
                    delay(start.interval.coerceAtLeast(2) * 1000L)
                    val poll = api.teyaConnectPoll()
                    when (poll.status) {
                        "CONNECTED" -> {
                            _state.update { it.copy(teyaConnect = null) }
                            afterTeyaChange(api.teyaStatus())
                            return@launch
                        }
                        "EXPIRED", "DENIED" -> break
                    }
                }
                // Reached on EXPIRED, DENIED or the deadline passing; all three show the same
                // message.
                _state.update {
                    it.copy(
                        teyaConnect = null,
                        error = tr("Mã kết nối Teya đã hết hạn — thử lại"),
                    )
                }
            } catch (e: CancellationException) {
                // Rethrown so that cancelling from cancelTeyaConnect or a restart ends the job
                // quietly instead of being caught below and shown as an error.
                throw e
            } catch (e: Exception) {
                _state.update { it.copy(teyaConnect = null, error = e.userMessage()) }
            }
        }
    }

    fun cancelTeyaConnect() {
        connectJob?.cancel()
        _state.update { it.copy(teyaConnect = null) }
    }

    fun disconnectTeya() {
        launchBusy {
            afterTeyaChange(api.teyaDisconnect())
        }
    }

    fun loadTeyaStores() {
        launchBusy {
            val stores = api.teyaStores()
            // Terminals from a previously chosen store no longer match the new store list.
            _state.update { it.copy(teyaStores = stores, teyaTerminals = emptyList()) }
        }
    }

    fun loadTeyaTerminals(storeId: String) {
        launchBusy {
            val terminals = api.teyaTerminals(storeId)
            _state.update { it.copy(teyaTerminals = terminals) }
        }
    }

    // Teya terminal linking for a branch.
    fun linkTeyaTerminal(branchId: String, store: TeyaStoreDto?, terminal: TeyaTerminalDto?) = launchBusy {
        api.teyaLinkBranch(
            branchId,
            LinkTeyaBranchInput(
                storeId = store?.storeId,
                storeName = store?.name,
                terminalId = terminal?.terminalId,
                terminalName = terminal?.name
            )
        ).let { afterTeyaChange(it) }
    }

    /**
     * Both flags default to null, so a caller can pass only one of them.
     */
    fun setTeyaPrint(branchId: String, printReceipt: Boolean? = null, printSalesReceipt: Boolean? = null) = launchBusy {
        api.teyaSetPrint(branchId, TeyaPrintInput(printReceipt, printSalesReceipt)).let { afterTeyaChange(it) }
    }

    // --- Account / security -------------------------------------------------
    private fun reloadMe() {
        // A failed reload is ignored, so the state keeps the previous me.
        viewModelScope.launch { runCatching { api.me() }.onSuccess { me -> _state.update { it.copy(me = me) } } }
    }

    private fun accountCall(wrong: String?, done: (String?) -> Unit, call: suspend () -> Unit) {
        // A null tells the caller the call succeeded. Failures are mapped as CoroutineScope.accountCall
        // does, with wrong as the text for a bad current credential.
        viewModelScope.accountCall(call, done, wrong)
    }

    fun requestPasswordReset(email: String, done: (String?) -> Unit) =
        accountCall(null, done) { api.requestPasswordReset(email) }

    fun changePassword(current: String, new: String, done: (String?) -> Unit) =
        accountCall(tr("Mật khẩu hiện tại không đúng"), done) { api.changePassword(current, new) }

    /** Set (no currentPin) or change the PIN, then reload /me. */
    fun setPin(pin: String, currentPin: String?, done: (String?) -> Unit) =
        accountCall(if (currentPin != null) tr("PIN hiện tại không đúng") else null, done) { api.setPin(pin, currentPin); reloadMe() }

    // --- Team clock in/out by PIN -------------------------------------------
    // PIN mismatch is a 401/403; reported via the callback.
    fun punch(member: TeamMemberDto, pin: String, action: String, done: (String?) -> Unit) {
        viewModelScope.launch {
            try {
                api.punch(TeamPunchInput(member.id, pin, action))
                // An exception from loadTeam also lands in the catch below, so a punch that was
                // recorded can still be reported with an error message.
                loadTeam()
                done(null)
            } catch (e: CancellationException) {
                // Cancellation must propagate rather than reach the generic catch below, or a
                // cancelled punch would be reported to the callback as an error.
                throw e
            } catch (e: Exception) {
                // Only 401 and 403 mean a wrong PIN; other failures keep their own message.
                val msg = if (e is ApiException && (e.status == 401 || e.status == 403)) tr("PIN không đúng") else e.userMessage()
                done(msg)
            }
        }
    }

    fun setAutoPrint(on: Boolean) {
        // Without a branch this does nothing, not even the optimistic update.
        val id = _state.value.branchId ?: return
        // Optimistic; roll back on failure.
        _state.update { it.copy(autoPrint = on) }
        viewModelScope.launch {
            runCatching { api.setAutoPrint(id, on) }
                .onFailure { e -> _state.update { s -> s.copy(autoPrint = !on, error = (e as? Exception)?.userMessage()) } }
        }
    }

    /**
     * Turn the print host on this device on or off. The choice, the branch and the document locale
     * are saved to the store; the host runs in the print host service when that starts, otherwise
     * in-process on the view-model scope.
     */
    fun setPrintHost(on: Boolean) {
        store.apply {
            put(PRINT_HOST_KEY, if (on) "1" else null)
            put("print_host_branch", _state.value.branchId)
            put("print_host_locale", _state.value.documentLocale)
        }
        _state.update {
            // Show the last known host status, or an empty one until the host reports.
            it.copy(printHost = on, printHostStatus = if (on) PrintHostBus.status.value ?: PrintHostStatus() else null)
        }
        if (on) {
            if (startPrintHostService()) {
                // The service runs the host, so drop the in-app instance.
                printHost.stop()
            } else {
                // The service did not start: run the host in-process instead.
                printHost.start(viewModelScope)
            }
        } else {
            stopPrintHostService()
            printHost.stop()
            // Clearing the shared status means the next enable starts with an empty
            // PrintHostStatus.
            PrintHostBus.status.value = null
        }
    }

    /** Load the configured printer profiles from the backend. */
    fun loadPrintSetup() = viewModelScope.launch {
        // Failures are ignored, so the previous printer list stays in place.
        runCatching { api.printSetup(_state.value.branchId) }.onSuccess { resp ->
            _state.update { it.copy(kitchenPrinters = resp.printers) }
        }
    }

    /** Discover printers on this device's LAN; a failed scan yields an empty list. */
    fun scanPrinters() {
        // Only one scan runs at a time. Calls made while scanning are dropped.
        if (_state.value.printerScan.scanning) return
        // A fresh PrinterScan is built, so earlier results are not carried over.
        _state.update { it.copy(printerScan = PrinterScan(scanning = true, localIp = localIpv4())) }
        viewModelScope.launch {
            val found = runCatching { scanLanPrinters() }.getOrDefault(emptyList())
            _state.update { it.copy(printerScan = it.printerScan.copy(scanning = false, found = found)) }
        }
    }

    /** Print a test ticket on one network printer; the outcome shows as a notice or an error. */
    fun testNetworkPrinter(address: String) = testRoutePrinter(PrinterRoute.Network(address), address)

    /**
     * onResult gets null on success and the error text on failure, so callers can tell the outcome
     * apart without reading state.
     */
    fun testRoutePrinter(route: PrinterRoute, label: String, hasCutter: Boolean = true, ruler: Boolean = false, onResult: (String?) -> Unit = {}): Job = viewModelScope.launch {
        // Clears any earlier error so a failure from a previous action is not shown for this test.
        _state.update { it.copy(error = null) }
        val lines = if (ruler) rulerLines() else testTicketLines(label)
            val result = runCatching { printToRoute(route, lines, hasCutter) }
        result.onSuccess {
                showNotice(if (ruler) tr("Đã in thước đo ở {0}", label) else tr("Đã in thử ở {0}", label))
            onResult(null)
        }
        // A blank or missing exception message falls back to a text naming the printer, so
        // onResult never gets an empty string on failure.
        result.onFailure { error ->
            val message = error.message?.takeIf { it.isNotBlank() } ?: tr("Không kết nối được máy in {0}", label)
            _state.update { it.copy(error = message) }
            onResult(message)
        }
    }

    fun saveNetworkPrinter(name: String, address: String, paper: PaperChoice? = null, hasCutter: Boolean? = null, done: () -> Unit) = launchBusy {
        // Without a paper choice, paperWidth and printCols are sent as null.
        val printers = api.saveNetworkPrinter(SaveNetworkPrinterInput(name = name, address = address, branchId = _state.value.branchId, hostDeviceId = loadPrintHostDevice(store)?.id, paperWidth = paper?.paperWidth, printCols = paper?.printCols, hasCutter = hasCutter)).printers
        _state.update { it.copy(kitchenPrinters = printers) }
        showNotice(tr("Đã lưu máy in bếp {0}", address))
        done()
    }

    /** Saves a printer attached to this device with its own paper and cutter settings. */
    fun saveAttachedPrinter(name: String, printer: AttachedPrinter, paper: PaperChoice, hasCutter: Boolean, done: () -> Unit) = launchBusy {
        val saved = reuseDiscoveredPrinter(printer = printer, name = name, paper = paper, hasCutter = hasCutter)
        // A newly attached printer is assigned to the kitchen, cashier and QR routes at once.
        api.setPrinterRoutes(PrinterRouteAssignmentInput(branchId = _state.value.branchId, printerId = saved.id, kitchen = true, cashier = true, qr = true))
        refreshSnapshotAfterCommand()
        showNotice(tr("Đã lưu máy in {0}", printer.name))
        done()
    }

    /** Saves a printer attached to this device under its print host; an entry with the same address is updated. */
    private suspend fun reuseDiscoveredPrinter(printer: AttachedPrinter, name: String, paper: PaperChoice, hasCutter: Boolean): SetupPrinterDto {
        val known = _state.value.kitchenPrinters?.firstOrNull { it.address == printer.address }
        val connection = when (printer.route) {
            is PrinterRoute.Bluetooth -> "BLUETOOTH"
            is PrinterRoute.Network -> "NETWORK"
            else -> "USB"
        }
        val res = api.saveAttachedPrinter(SaveAttachedPrinterInput(
            branchId = _state.value.branchId, printerId = known?.id, hostDeviceId = loadPrintHostDevice(store)?.id,
            hostId = printHostId(store), deviceName = push.deviceName.ifBlank { null }, name = name, connection = connection,
            address = printer.address, paperWidth = paper.paperWidth, printCols = paper.printCols, hasCutter = hasCutter,
        ))
        // A server that pairs this device as print host on the way hands back its activation.
        res.activation?.let { adoptPrintHost(it) }
        return res.setup.printers.first { it.address == printer.address }
    }

    /** Re-reads the printer list after a printer command, so the setup shows what the server holds. */
    private suspend fun refreshSnapshotAfterCommand() {
        val printers = api.printSetup(_state.value.branchId).printers
        _state.update { it.copy(kitchenPrinters = printers) }
    }

    /** Changes the address of a printer that is already saved. */
    fun changePrinterAddress(printerId: String, address: String, done: () -> Unit) = launchBusy {
        api.updatePrinterAddress(printerId, address)
        val printers = api.printSetup(_state.value.branchId).printers
        _state.update { it.copy(kitchenPrinters = printers) }
        showNotice(tr("Máy in giờ dùng {0}", address))
        done()
    }

    fun removePrinter(printerId: String) = launchBusy {
        api.removePrinter(printerId)
        // Drops the printer locally instead of reloading; a null list stays null.
        _state.update { it.copy(kitchenPrinters = it.kitchenPrinters?.filterNot { printer -> printer.id == printerId }) }
        showNotice(tr("Đã xoá máy in"))
    }

    // Re-checks whether the receipt printer is reachable; a failed check counts as not available
    fun recheckPrinter() = viewModelScope.launch {
        _state.update { it.copy(printerReady = runCatching { printer.available() }.getOrDefault(false)) }
    }

    // Prints a test slip; a failure is shown as an error
    fun testPrint() = viewModelScope.launch {
        runCatching {
            val user = _state.value.me
            printer.print(testSlipLines(user?.name))
        }.onFailure { e -> _state.update { it.copy(error = tr("In lỗi: {0}", (e as? Exception)?.userMessage())) } }
    }

    /**
     * Resets every order field after a finished order, including order type back to dine-in.
     */
    private fun afterOrder() {
        saveRun(null) // the terminal run is no longer pending
        orderKey = newKey() // next order gets its own key
        quoteJob?.cancel() // a late quote response can't touch the cleared cart
        _state.update {
            it.copy(
                cart = emptyList(), tableFor = null, target = null, customer = null,
                quote = null, quoting = false, orderNote = "", discount = null,
                orderType = OrderType.DINE_IN, delivery = DeliveryForm()
            )
        }
    }

    internal fun historyParams(h: OrderHistory): Map<String, String> {
        // "from" depends on the selected range; unknown ranges send no lower bound
        val from = when (h.range) {
            "TODAY" -> pragueTodayAt("00:00")
            "WEEK" -> pragueTodayAt("00:00", -6)
            "SHIFT" -> _state.value.shift?.openedAt ?: pragueTodayAt("00:00")
            else -> null
        }
        return buildMap {
            put("page", h.page.toString())
            // Page size is fixed; "page" counts in steps of 30.
            put("pageSize", "30")
            from?.let { put("from", it) }
            put("status", h.status)
            // A blank or whitespace-only query sends no "q" at all.
            h.query.trim().takeIf { it.isNotEmpty() }?.let { put("q", it) }
        }
    }

    // Silent refresh: at page 1, stable filter, not already loading — fills items,
    // total and range stats; quiet on failure
    fun refreshHistory() {
        val h = _state.value.history
        // Skipped while a search is in flight; that search will fill the history itself.
        if (h.loading) return
        viewModelScope.launch {
            val res = runCatching { api.searchOrders(historyParams(h.copy(page = 1))) }
                .getOrNull() ?: return@launch
            _state.update {
                val cur = it.history
                // Results are dropped if a search started or range, status or query changed while
                // this request ran, so a stale refresh can't overwrite newer results.
                if (cur.loading || cur.range != h.range || cur.status != h.status || cur.query != h.query) it
                else it.copy(
                    history = cur.copy(
                        items = mergeFirstPage(res.items, cur.items, cur.page),
                        total = res.total,
                        stats = res.stats
                    )
                )
            }
        }
    }

    fun searchOrders(range: String? = null, status: String? = null, query: String? = null, more: Boolean = false) {
        val cur = _state.value.history
        // Null arguments keep the current filter; "more" requests the next page, anything else
        // restarts at page 1.
        val h = cur.copy(
            range = range ?: cur.range,
            status = status ?: cur.status,
            query = query ?: cur.query,
            page = if (more) cur.page + 1 else 1,
            // while set, refreshHistory skips and drops its late results
            loading = true,
        )
        _state.update { it.copy(history = h) }
        // Cancelled before relaunch so only the newest job can write back.
        historyJob?.cancel() // latest filter wins; older responses are dropped
        historyJob = viewModelScope.launch {
            runCatching { api.searchOrders(historyParams(h)) }
                .onSuccess { res ->
                    _state.update {
                        // A successful search clears any earlier error.
                        it.copy(
                            error = null,
                            history = it.history.copy(
                                // The next page goes after what is listed; an id listed already keeps its place.
                                items = if (more) h.items + res.items.filter { n -> h.items.none { it.id == n.id } } else res.items,
                                total = res.total,
                                stats = res.stats,
                                loading = false
                            )
                        )
                    }
                }
                .onFailure { e ->
                    if (e is CancellationException) return@onFailure // superseded by a newer request
                    // Keeps the new filters and the items shown before the search, and clears
                    // loading so refreshes resume. A non-Exception throwable gives no message.
                    _state.update { it.copy(error = tr("Lịch sử lỗi: {0}", (e as? Exception)?.userMessage()), history = h.copy(loading = false)) }
                }
        }
    }

    fun loadOrders() {
        _state.update { it.copy(ordersLoading = true) }
        viewModelScope.launch {
            try {
                val orders = api.orders()
                _state.update { it.copy(ordersLoading = false, orders = orders) }
                // Refresh the history results as well, once they hold anything
                // and no search is already running.
                val history = _state.value.history
                // This runs after the orders are stored, so the refreshed search sees the new
                // list.
                if (history.items.isNotEmpty() && !history.loading) searchOrders()
            } catch (e: CancellationException) {
                // Cancellation is rethrown so that a cancelled load is never shown as an error.
                throw e
            } catch (e: Exception) {
                // The session is gone: end it rather than report a loading error.
                if (e is ApiException && e.status == 401) {
                    // The loading flag stays unchanged here because the session is ended.
                    sessionExpired()
                    return@launch
                }
                _state.update { it.copy(ordersLoading = false, error = e.userMessage()) }
            }
        }
    }

    fun loadTables() {
        _state.update { it.copy(tablesLoading = true) }
        viewModelScope.launch {
            try {
                val tables = api.tables()
                _state.update { it.copy(tablesLoading = false, tables = tables) }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                if (e is ApiException && e.status == 401) {
                    sessionExpired()
                    return@launch
                }
                _state.update { it.copy(tablesLoading = false, error = e.userMessage()) }
            }
        }
    }

    fun openOrder(orderId: String, charge: Boolean = false) {
        launchBusy {
            val detail = api.order(orderId)
            // Any quote still running for the previous order is cancelled, and a fresh key is set
            // only after the fetch succeeds.
            quoteJob?.cancel()
            orderKey = newKey()
            // Outside a charge, a settled order is swapped for the unsettled
            // order currently on its table, if there is one.
            val active = if (!charge && detail.hasTender && detail.dueMinor == 0L) {
                // If the table list fails to load, or the table holds no other unsettled order,
                // the fetched order is used as it is.
                detail.tableId?.let { tableId ->
                    api.runCatching { tables() }.getOrNull()
                        ?.firstOrNull { it.id == tableId }
                        ?.order
                        ?.takeUnless {
                            it.id == detail.id ||
                                it.paymentStatus == "PAID" ||
                                it.paymentStatus == "NOTHING_DUE"
                        }
                }
            } else {
                null
            }?.let { api.order(it.id) } ?: detail
            // Still settled: start a new order on its table instead.
            if (!charge && active.hasTender && active.dueMinor == 0L) {
                _state.update {
                    it.copy(
                        tab = Tab.NewOrder,
                        backTab = it.tab.takeUnless { tab -> tab == Tab.NewOrder },
                        target = null,
                        tableFor = active.tableId?.let { tableId ->
                            TableDto(
                                id = tableId,
                                name = active.tableName.orEmpty(),
                                status = "OCCUPIED",
                            )
                        },
                        cart = emptyList(),
                        orderType = OrderType.DINE_IN,
                        quote = null,
                    )
                }
                return@launchBusy
            }
            _state.update {
                it.copy(
                    tab = Tab.NewOrder,
                    backTab = it.backTab
                        ?: it.tab.takeUnless { tab -> tab == Tab.NewOrder },
                    target = active,
                    tableFor = null,
                    cart = emptyList(),
                    quote = null,
                )
            }
            // The charge opens only once the state holds this order.
            if (charge) openCharge()
        }
    }

    // A table with an unsettled order opens that order (a seated party's empty one, with nothing
    // due yet, too); otherwise a new dine-in order starts on the table.
    fun openTable(table: TableDto) {
        table.order?.takeIf { active ->
            active.paymentStatus != "PAID"
        }?.let {
            // openOrder performs its own reset of the quote, key and cart.
            openOrder(it.id)
            return
        }
        quoteJob?.cancel()
        orderKey = newKey()
        _state.update {
            it.copy(
                tab = Tab.NewOrder,
                backTab = it.tab.takeUnless { tab -> tab == Tab.NewOrder },
                target = null,
                tableFor = table,
                cart = emptyList(),
                orderType = OrderType.DINE_IN,
                quote = null,
            )
        }
    }

    fun startTableMove(from: TableDto, mode: TableMove) {
        _state.update {
            it.copy(
                tableMove = TableMoveStart(from, mode),
                error = null,
                tablesInfo = null,
            )
        }
    }

    fun cancelTableMove() {
        _state.update { it.copy(tableMove = null) }
    }

    fun moveTableTo(to: TableDto) {
        val tableMove = _state.value.tableMove ?: return
        // Invalid destinations are rejected before any network call.
        if (!canMoveTo(to, tableMove.mode, tableMove.from)) return
        launchBusy {
            api.moveTable(tableMove.from.id, to.id, tableMove.mode)
            cancelTableMove()
            loadTables()
            // A short confirmation on the tables screen, cleared after a few seconds.
            val info = if (tableMove.mode == TableMove.MERGE) tr("Đã gộp với {0}", to.name) else tr("Đã chuyển sang {0}", to.name)
            _state.update { it.copy(tablesInfo = info) }
            tablesInfoJob?.cancel()
            tablesInfoJob = viewModelScope.launch { delay(3000L); _state.update { it.copy(tablesInfo = null) } }
        }
    }

    // Drops the order being edited and starts over with a fresh idempotency key.
    fun leaveOrder() {
        quoteJob?.cancel()
        orderKey = newKey()
        _state.update {
            it.copy(
                cart = emptyList(),
                quote = null,
                target = null,
                tableFor = null,
                customer = null,
                discountLabel = null,
                discount = null,
                orderNote = "",
                delivery = DeliveryForm(),
            )
        }
    }

    fun showDetail(orderId: String) {
        launchBusy {
            val o = api.order(orderId)
            _state.update { it.copy(detail = o) }
        }
    }

    fun closeDetail() {
        // The refund draft is closed together with the detail it was started from.
        _state.update { it.copy(detail = null, refund = null) }
    }

    fun cancelOrder(orderId: String, reason: String) {
        pinReason = tr("Huỷ đơn đã vào bếp cần quản lý duyệt. Quản lý nhập PIN của mình.")
        launchBusy(retry = { cancelOrder(orderId, reason) }) {
            // The PIN is taken and cleared before the call, so an entered PIN is sent at most
            // once; usedActionPin records whether this attempt carried one.
            val pin = actionPin
            actionPin = null
            usedActionPin = pin != null
            api.cancelOrder(orderId, CancelOrderInput(reason = reason.trim(), managerPin = pin))
            // Reached only if the cancel call returned without throwing; a failed attempt keeps
            // pinReason set.
            usedActionPin = false
            pinReason = null
            _state.update { it.copy(detail = null) }
            loadOrders()
            loadTables()
        }
    }

    /// Abandon a parked order (the one in the till, or the one given): it cancels with no action
    /// PIN, then the till's draft of it is dropped via leaveOrder().
    fun discardHeld(held: OrderDetailDto? = _state.value.target) {
        val t = held ?: return
        if (t.status != "PARKED") return
        launchBusy {
            api.cancelOrder(t.id, CancelOrderInput(code = "CUSTOMER_CHANGED_MIND"))
            // Runs only after the cancel call returns, so a failed cancel keeps the draft.
            if (_state.value.target?.id == t.id) leaveOrder()
            loadOrders()
        }
    }

    fun voidItem(orderId: String, itemId: String, quantity: Int?, reason: String) {
        launchBusy {
            val updated = api.voidItem(orderId, itemId, VoidOrderItemInput(reason = reason.trim(), quantity = quantity))
            // Both spellings of the canceled status are treated alike.
            if (updated.status == "CANCELED" || updated.status == "CANCELLED") {
                // If the canceled order is the one being edited, its draft is dropped too.
                if (_state.value.target?.id == orderId) leaveOrder()
                _state.update { it.copy(detail = null) }
                loadOrders()
                loadTables()
            } else {
                // Only a detail or target showing this order gets the updated copy.
                _state.update { s ->
                    s.copy(
                        detail = if (s.detail?.id == orderId) updated else s.detail,
                        target = if (s.target?.id == orderId) updated else s.target,
                    )
                }
                loadOrders()
            }
        }
    }

    fun startRefund(order: OrderDetailDto) {
        _state.update {
            // Each refund draft gets its own key, so restarting a refund issues a new one.
            it.copy(refund = RefundDraft(orderId = order.id, key = newKey()))
        }
    }

    fun closeRefund() {
        _state.update { it.copy(refund = null) }
    }

    /**
     * Refund the current refund draft. A pending manager action PIN, if any, is used once as the
     * manager PIN. If the card gateway cannot refund, the draft is marked instead of failing.
     * On success the refreshed order replaces the draft and the order and table lists reload.
     */
    fun refundOrder(input: RefundOrderInput) {
        // Without a refund draft nothing is launched. The draft captured here supplies the key and
        // orderId even if the state changes later.
        val refund = _state.value.refund ?: return
        pinReason = tr("Hoàn tiền cần quản lý duyệt. Quản lý nhập PIN của mình.")
        launchBusy(retry = { refundOrder(input) }) {
            // The pending action PIN is taken and cleared before the call, so it is sent only
            // once. A retry or a later action falls back to input.managerPin.
            val s = actionPin
            actionPin = null
            usedActionPin = s != null
            val refundInput = input.copy(idempotencyKey = refund.key, managerPin = s ?: input.managerPin)
            try {
                api.refundOrder(refund.orderId, refundInput)
            } catch (e: ApiException) {
                // Only this gateway code is absorbed. Any other ApiException goes on to
                // launchBusy. The absorbed case returns before pinReason is cleared and before the
                // lists reload.
                if (e.code != "GATEWAY_REFUND_UNSUPPORTED") throw e
                _state.update { it.copy(refund = refund.copy(needsManualConfirm = true)) }
                return@launchBusy
            }
            // This is reached only after the refund call succeeded, so the consumed PIN is no
            // longer marked as used.
            usedActionPin = false
            pinReason = null
            // After a successful card refund, print the refund slip on the Teya terminal
            // (best-effort — the refund itself already succeeded, so a print error is swallowed).
            if (refundInput.method == PayMethod.CREDIT_CARD && _state.value.teyaOn) {
                runCatching {
                    api.printTeyaRefundSlip(
                        PrintTeyaRefundSlipInput(refund.orderId, refund.key, _state.value.branchId),
                    )
                }
            }
            _state.update { it.copy(refund = null, detail = api.order(refund.orderId)) }
            loadOrders()
            loadTables()
        }
    }

    /**
     * Undo a payment with a reason and a manager PIN, then refresh the order and reload the
     * order and table lists. PIN failures (401/403) surface as a wrong-PIN error.
     */
    fun undoPayment(orderId: String, reason: String, pin: String, done: () -> Unit) {
        launchBusy {
            try {
                api.undoPayment(orderId, UndoPaymentInput(reason.trim(), pin))
            } catch (e: ApiException) {
                // The HTTP status is kept and only the message changes, so callers can still
                // branch on 401/403.
                if (e.status == 401 || e.status == 403) throw ApiException(e.status, tr("PIN quản lý không đúng"))
                throw e
            }
            // done() runs before the order is re-fetched, so a failed refresh does not stop the
            // caller's completion.
            done()
            _state.update { it.copy(detail = api.order(orderId)) }
            loadOrders()
            loadTables()
        }
    }

    /** In lại hoá đơn của một đơn đã xong qua máy in của quầy. */
    fun reprint(orderId: String) {
        viewModelScope.launch {
            // CancellationException is rethrown so that cancelling the scope is not shown as a
            // print error.
            try { printer.print(api.receiptPaper(orderId, null, true)) }
            catch (e: CancellationException) { throw e }
            catch (e: Exception) {
                _state.update { it.copy(notice = tr("In lỗi: {0}", e.userMessage())) }
            }
        }
    }

    private fun showDone(done: DoneState) {
        _state.update { it.copy(done = done) }
        // Cancel the previous order's timer. Otherwise it could close a screen that a newer order
        // reopened.
        doneJob?.cancel()
        // Đơn chưa thanh toán: sau 4 giây tự đóng màn xong đơn nếu vẫn đang hiện đơn này.
        if (!done.paid) {
            doneJob = viewModelScope.launch {
                delay(4000)
                // Clear only if the same order is still shown. A newer done screen stays open.
                _state.update { if (it.done?.orderId == done.orderId) it.copy(done = null) else it }
            }
        }
    }

    /** "Đơn mới" — đóng màn xong đơn. */
    fun dismissDone() {
        // Stop the pending auto-close before clearing the screen.
        doneJob?.cancel()
        _state.update { it.copy(done = null) }
    }

    /** Tự động in sau khi xong đơn: nếu máy Teya có in hoá đơn mà quầy không có
     *  máy in sẵn sàng thì gửi lệnh in xuống máy thẻ. Không thì in qua máy in
     *  của quầy khi bật "Tự động in". */
    private fun autoPrint(done: DoneState) {
        val st0 = _state.value
        // Máy Teya in hoá đơn thay cho máy in của quầy.
        if (st0.teyaOn && st0.teya?.printSalesReceipt == true && !st0.printerReady) {
            printOnTerminal(done.orderId, manual = false); return
        }
        if (!st0.autoPrint) return
        if (!st0.printerReady) return // quầy không có máy in sẵn sàng → bỏ qua ở chế độ tự động
        printReceipt(done.orderId)
    }

    /** Máy thu thẻ Teya đang bật? */
    private fun s0Teya(): Boolean = _state.value.teyaOn

    /** In hoá đơn trên máy thu thẻ Teya. `manual=true` = bấm in tay;
     *  `manual=false` = tự động in sau khi xong đơn. Kết quả SENT/ALREADY/SKIPPED
     *  (mà máy không báo ERROR/FAILED/FORBIDDEN) → đã in; còn lại hoặc lỗi gọi
     *  API → "không in được", ghi lên dòng in của màn xong đơn. */
    fun printOnTerminal(orderId: String, manual: Boolean = true) {
        updateDone(orderId) {
            it.copy(print = PrintStatus.PRINTING)
        }
        viewModelScope.launch {
            // Manual prints send true. Automatic prints send null rather than false.
            val r = runCatching { api.printTeyaSalesReceipt(orderId, PrintTeyaSalesReceiptInput(if (manual) true else null, _state.value.branchId)) }.getOrNull()
            // Counts as printed only when the result is SENT, ALREADY or SKIPPED and the reported
            // status is not ERROR, FAILED or FORBIDDEN. A thrown call leaves r null and counts as
            // failed.
            val ok = r != null && r.result in setOf("SENT", "ALREADY", "SKIPPED") && r.printStatus !in setOf("ERROR", "FAILED", "FORBIDDEN")
            updateDone(orderId) { s ->
                s.copy(
                    print = if (ok) PrintStatus.ON_TERMINAL else PrintStatus.FAILED,
                    printError = if (ok) null else tr("Máy thẻ không in được hoá đơn")
                )
            }
            // Màn xong đơn không còn hiện đơn này → báo lỗi qua thông báo chung.
            if (!ok && _state.value.done?.orderId != orderId) _state.update { it.copy(notice = tr("Máy thẻ không in được hoá đơn")) }
        }
    }

    /** In lại phiếu thẻ trên máy Teya; lỗi hiện qua thông báo chung. */
    fun reprintCardSlip(paymentId: String) = viewModelScope.launch {
        // A throwable that is not an Exception sets notice to null, which clears any earlier
        // message.
        runCatching { api.reprintTeyaSlip(paymentId) }.exceptionOrNull()?.let { e -> _state.update { it.copy(notice = if (e is Exception) e.userMessage() else null) } }
    }

    /** In lại phiếu bếp của đơn rồi báo đã gửi. */
    fun reprintKitchen(orderId: String) = launchBusy {
        api.reprintKitchen(orderId)
        showNotice(tr("Đã gửi lại phiếu bếp"))
    }

    fun printReceipt(orderId: String) {
        val done = _state.value.done?.takeIf { it.orderId == orderId }
        val isReprint = done?.print == PrintStatus.PRINTED ||
            done?.print == PrintStatus.ON_TERMINAL
        // Only a cash payment carries a tender; a missing change prints as "0".
        val cashTender = done?.cashGiven?.let { CashTender(it, done.change ?: "0", done.tip) }
        updateDone(orderId) { it.copy(print = PrintStatus.PRINTING, printError = null) }
        viewModelScope.launch {
            try {
                printer.print(receiptPaper(api, orderId, cashTender, isReprint))
                updateDone(orderId) { it.copy(print = PrintStatus.PRINTED) }
            } catch (e: CancellationException) {
                // Rethrow cancellation so a cleared scope is not shown as a failed print.
                throw e
            } catch (e: Exception) {
                updateDone(orderId) { it.copy(print = PrintStatus.FAILED, printError = e.userMessage()) }
            }
        }
    }

    /**
     * The till's branch: the signed-in user's branch (`me.branchId`), else the
     * branch picked on the counter.
     */
    private fun tillBranchId(): String? =
        _state.value.me?.branchId ?: _state.value.counterBranchId

    /** Open a cash session for the till with [openingFloat]. */
    fun openShift(openingFloat: String) {
        // A blank float is a zero opening float; anything else must parse (no
        // silent ignore of a typo).
        val minor = toMinor(openingFloat.ifBlank { "0" })
        if (minor == null) {
            _state.update { it.copy(error = tr("Số tiền đầu ca không hợp lệ")) }
            return
        }
        launchBusy {
            api.openCashSession(OpenCashSessionInput(fromMinor(minor), newKey(), tillBranchId()))
            refreshShift() // picks up the new session
        }
    }

    /**
     * Returns the Job so a caller can join or cancel the refresh.
     */
    fun refreshShiftNow(): Job = viewModelScope.launch { refreshShift() }

    /** Mutate the open charge sheet, if any. */
    private fun updateCharge(f: (ChargeState) -> ChargeState) =
        _state.update { s -> s.copy(charge = s.charge?.let(f)) }

    /** Set the charge-sheet error line. */
    private fun setChargeError(msg: String) = updateCharge { it.copy(error = msg) }

    /** Mutate the post-payment result for [orderId]. */
    private fun updateDone(orderId: String, f: (DoneState) -> DoneState) =
        _state.update { s -> s.copy(done = s.done?.takeIf { it.orderId == orderId }?.let(f) ?: s.done) }

    /** Run a mutating action with the shared busy/error handling. */
    private fun launchBusy(retry: (() -> Unit)? = null, block: suspend () -> Unit) {
        viewModelScope.launch {
            // Clear the old error so a stale message does not outlive a new attempt.
            _state.update { it.copy(busy = true, error = null) }
            try {
                block()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // With a retry the shared error handler may recover; a 401 on the POS
                // screen ends the session; anything else is shown as a message.
                val recovered = when {
                    // With a retry, handleActionError alone decides recovery, so the 401 check
                    // below never runs.
                    retry != null -> handleActionError(e, retry)
                    e is ApiException && e.status == 401 && _state.value.screen == Screen.Pos -> {
                        sessionExpired(); true
                    }
                    else -> false
                }
                if (!recovered) _state.update { it.copy(error = e.userMessage()) }
            } finally {
                // Runs even on cancellation, so busy never stays stuck on.
                _state.update { it.copy(busy = false) }
            }
        }
    }

}

/**
 * Sentinel tab key for combos, kept apart from real category keys.
 */
internal const val COMBO_TAB = "__combos__"

/**
 * Lets combos render as products. Availability maps onto the product status strings.
 */
internal fun MenuComboDto.asProduct(): MenuProductDto = MenuProductDto(
    id = id,
    title = name,
    priceWithVat = priceWithVat,
    posSubtitle = items.joinToString(" + ") { c -> if (c.quantity > 1) "${c.quantity}× ${c.title}" else c.title },
    status = if (available) "PUBLISHED" else "OUT_OF_STOCK",
)

/** A fresh random UUID string, used as a unique key. */
@OptIn(ExperimentalUuidApi::class)
internal fun newKey(): String = Uuid.random().toString()

/** True when the signed-in user holds [code] (fail-open before guard data loads). */
internal fun PosState.can(code: String): Boolean {
    // Null permissions mean guard data has not loaded, so every check passes.
    val p = me?.permissions ?: return true
    return code in p
}

/** Effective preferences for the current mode: the live [salePrefsDraft] while
 *  customizing, otherwise the resolved saved layout. */
internal val PosState.salePrefs: SalePrefs
    get() = if (customizing) salePrefsDraft ?: savedSalePrefs else savedSalePrefs

internal val PosState.savedSalePrefs: SalePrefs
    get() = SaleLayout.resolve(salePrefsLocal, salePrefsShop)

/** Whether the cashier may create/modify orders (the "orders.write" permission). */
internal val PosState.canWrite: Boolean get() = can("orders.write")

/** Tabs hidden from the user: Withdraw, unless any withdraw permission is held. */
internal val PosState.hiddenTabs: Set<Tab>
    get() = if (WITHDRAW_PERMS.any { can(it) }) emptySet() else setOf(Tab.Withdraw)

/** Whether a tip prompt is due for [method]: card payments follow the Teya config
 *  while Teya is on, otherwise (and for mobile payments) the tips toggle. */
internal fun PosState.tipAsked(method: PayMethod?): Boolean = when (method) {
    // With Teya on but no Teya config loaded, no tip is asked for card.
    PayMethod.CREDIT_CARD -> if (teyaOn) teya?.askForTips ?: false else tipsEnabled
    PayMethod.MOBILE_PAYMENT -> tipsEnabled
    else -> false
}

internal fun Exception.userMessage(): String = when {
    this is ApiException && status == 401 -> tr("Sai email hoặc mật khẩu")
    // The raw server codes are English and opaque — translate the business cases
    // into something a staff member can act on.
    this is ApiException && message?.contains("NO_OPEN_SHIFT") == true ->
        tr("Chưa mở ca — mở ca ở mục Ca trước khi nhận tiền mặt")
    // Dining actions — raw codes are English ("TABLE_REQUIRED", "SAME_ORDER"…).
    this is ApiException && code == "TABLE_REQUIRED" ->
        tr("Chọn bàn cho đơn ăn tại chỗ trước.")
    this is ApiException && (code == "SAME_ORDER" || code == "ALREADY_MERGED") ->
        tr("Hai bàn này đang dùng chung một đơn rồi.")
    this is ApiException && code == "ORDER_NOT_FOUND" ->
        tr("Không tìm thấy đơn của bàn đó — hãy tải lại.")
    this is ApiException && code == "NOT_DINE_IN" ->
        tr("Chỉ gộp được đơn ăn tại bàn đang mở (không gộp đơn online hay đơn giao hàng).")
    this is ApiException && code == "CROSS_BRANCH" ->
        tr("Không thể gộp bàn của hai chi nhánh khác nhau.")
    // Matches either the code or the exact English message, so either form of the error is
    // translated.
    this is ApiException && (code == "SAME_TABLE" || message == "Cannot transfer to the same table") ->
        tr("Hãy chọn một bàn khác.")
    this is ApiException && (code == "NO_OPEN_ORDER" || message == "No open order at this table") ->
        tr("Bàn này chưa có đơn đang mở.")
    this is ApiException && (code == "TABLE_NOT_FOUND" || message == "Target table not found") ->
        tr("Không tìm thấy bàn đó — hãy tải lại.")
    this is ApiException && (
        code == "TABLE_NOT_AVAILABLE"
            || message == "Target table already has an open order"
            || message == "Table state changed, please retry"
        ) ->
        tr("Bàn đó vừa có khách hoặc không còn trống — hãy chọn bàn khác.")
    // Specific codes must stay above this catch-all, because any ApiException stops here. A 401 is
    // matched first so bad credentials never show the raw message.
    this is ApiException -> message ?: tr("Lỗi {0}", status)
    else -> message ?: tr("Không kết nối được máy chủ")
}

/** Per-item money share: line total net of line discount, plus packaging × quantity,
 *  scaled to [qty] of the item's quantity. */
internal fun itemShareMinor(item: OrderDetailItemDto, qty: Int): Long {
    // Guards the division below against a zero quantity. A zero or negative share yields nothing.
    if (qty <= 0 || item.quantity <= 0) return 0
    val pack = toMinor(item.packagingFee) ?: 0L
    val lineNet = (toMinor(item.total) ?: 0L) - (toMinor(item.discountAmount) ?: 0L) + pack * item.quantity
    // × qty / quantity with round-half-up rounding.  The numerator is multiplied
    // by 2×qty BEFORE the division so the half-up correction is ×2 instead of an
    // integer-rounded ×1.
    val n = min(qty, item.quantity)
    // Doubling both sides keeps the half-up step exact: lineNet 5, quantity 2, qty 1 gives (10 +
    // 2) / 4 = 3, so 2.5 rounds up, and lineNet 1000, quantity 3, qty 1 gives 2003 / 6 = 333.
    return (lineNet * n * 2 + item.quantity) / (item.quantity * 2L)
}

/** Round-up pay targets above the due: the next multiple of 2 000 / 10 000 minor
 *  units beyond it, for cash. */
internal fun roundUpTargets(dueMinor: Long): List<Long> =
    listOf(2_000L, 10_000L)
        .map { step -> (dueMinor + step - 1) / step * step }
        .distinct()
        // a due that already sits on a round target yields no 0-tip target
        .filter { it > dueMinor }

/** Tip in minor units derived from the explicit selection. */
internal fun tipMinor(charge: ChargeState, dueMinor: Long): Long = when (val pick = charge.tipPick) {
    // Picks are "P" plus a percent, "R" plus a target, or anything else for the custom amount. For
    // example, P10 on a due of 12345 gives (123450 + 50) / 100 = 1235.
    null -> 0L // no tip selected
    else -> if (pick.startsWith("P")) {
        // "P10" → 10% of the due
        val percent = pick.drop(1).toLongOrNull() ?: 0L
        (dueMinor * percent + 50) / 100
    } else if (pick.startsWith("R")) {
        // "R500000" → round up to that target
        val target = pick.drop(1).toLongOrNull() ?: dueMinor
        (target - dueMinor).coerceAtLeast(0)
    } else {
        // "custom" — parse whatever was typed (blank/invalid reads as 0)
        val input = charge.tipCustom
        (toMinor(if (input.isBlank()) "0" else input) ?: 0L).coerceAtLeast(0)
    }
}

/** The table carries an open (payable) order — the origin of a transfer. */
internal fun TableDto.hasOpenBill(): Boolean =
    order != null && order.paymentStatus != "PAID" && order.paymentStatus != "NOTHING_DUE"

/** Whether [to] is a valid target for moving/merging the table [from] in [mode]. */
internal fun canMoveTo(to: TableDto, mode: TableMove, from: TableDto): Boolean {
    if (to.id == from.id) return false
    // An available table is a valid target in both modes, so it is checked before the mode.
    if (to.status == "AVAILABLE") return true
    if (mode == TableMove.TRANSFER) return false // transfer needs an available table
    // merge: an occupied target with an open order — and not this one (already merged)
    val o = to.order ?: return false
    // A merge target must be unpaid with no partial payment, and must not already share this
    // table's order.
    return o.paymentStatus != "PAID" && o.paymentStatus != "PARTIAL" && o.id != from.order?.id
}
