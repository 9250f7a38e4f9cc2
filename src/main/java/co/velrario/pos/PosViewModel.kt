package co.velrario.pos

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import co.velrario.pos.data.AddressSearch
import co.velrario.pos.data.ApiClient
import co.velrario.pos.data.ApiException
import co.velrario.pos.data.velrarioJson
import co.velrario.pos.realtime.RealtimeClient
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlin.time.TimeMark

class PosViewModel(
    private val store: KeyValueStore = platformStore(),
    private val api: ApiClient = ApiClient(tokenStore = platformTokenStore()),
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
    private var chargeJob: Job? = null
    private var checkingSession = false
    private var connectJob: Job? = null
    private var customerJob: Job? = null
    private var doneJob: Job? = null
    private var exitJob: Job? = null
    private var historyJob: Job? = null
    private var lastRing: TimeMark? = null
    private var lastTeyaPaymentId: String? = null
    private var liveJob: Job? = null
    private var noticeJob: Job? = null
    private var notificationsSeeded = false
    private var pinReason: String? = null
    private var pinRetry: (() -> Unit)? = null
    private var quoteJob: Job? = null
    private var tablesInfoJob: Job? = null
    private var usedActionPin = false

    // The language is read on each call, so a later language change reaches the registrar.
    private val pushRegistrar = PushRegistrar(api, push) { I18n.lang.code }

    private val _state = MutableStateFlow(PosState())
    val state: StateFlow<PosState> = _state.asStateFlow()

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

    init {
        // Saved language first, then the device's, then Czech.
        I18n.lang = Lang.of(store.get(LANG_KEY)) ?: Lang.of(deviceLanguage()) ?: Lang.CS
        _state.update { it.copy(saleLayout = SaleLayout.decode(store.get(SALE_PREFS_KEY))) }
        listenToPush()
        checkAppUpdate()
        // Set once now, then again on every print host status change.
        _state.update { it.withPrintHostDevice() }
        viewModelScope.launch {
            PrintHostBus.status.collect {
                _state.update { state -> state.withPrintHostDevice() }
            }
        }
        // Without a stored session nothing is restored and the view model waits for sign-in.
        if (api.hasSession) {
            viewModelScope.launch {
                _state.update { it.copy(loading = true) }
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
                        _state.update { it.copy(error = userMessage(e)) }
                    }
                } finally {
                    // Runs on success, failure and cancellation alike, so loading never stays set.
                    _state.update { it.copy(loading = false) }
                }
            }
        }
    }

    private val seenNotifications = mutableSetOf<String>()

    // Built on first access, not with the view model.
    val withdraw: WithdrawModel by lazy {
        WithdrawModel(api, viewModelScope) { can(_state.value, it) }.apply {
            // False when there is no realtime client as well as when it is disconnected.
            nudged = { realtime?.connected?.value == true }
        }
    }

    private val addressSearch = AddressSearch()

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
            val app = fetchLatest() ?: return@launch
            _state.update { it.copy(latestApp = app) }
        }
    }

    fun openUpdate() {
        openAppUpdate(updateRoute, downloadPageUrl(I18n.lang))
    }
}
