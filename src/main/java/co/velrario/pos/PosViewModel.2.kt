package co.velrario.pos

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import co.velrario.pos.data.ApiClient
import co.velrario.pos.realtime.RealtimeClient
import kotlin.time.Duration.Companion.seconds
import kotlin.time.TimeMark
import kotlin.time.TimeSource
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class PosViewModel : ViewModel() {

    private val api: ApiClient = createApiClient()
    private val pushRegistrar: PushRegistrar = createPushRegistrar()
    private val realtime: RealtimeClient? = createRealtimeClient()

    private val _state = MutableStateFlow(PosState())

    private var liveJob: Job? = null

    private var notificationsSeeded = false

    // Time of the last ping, used to throttle it.
    private var lastRing: TimeMark? = null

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
            PushBus.received.collect { call ->
                // A captured push is listed with the notifications until it is opened.
                if (call["id"] != null && !call["title"].isNullOrEmpty()) {
                    // The newest push goes first.
                    _state.update { it.copy(notifications = listOf(call) + it.notifications) }
                }
            }
        }

        viewModelScope.launch {
            // A repeated token does not trigger registration again.
            PushBus.token.filterNotNull().distinctUntilChanged().collect { pushRegistrar.register() }
        }

        viewModelScope.launch { PushBus.open.filterNotNull().collect { id ->
                _state.update { state -> state.copy(notifications = state.notifications.filterNot { it["id"] == id }) }
            } }

        viewModelScope.launch {
            // The dock count is pushed only when the number of notifications changes.
            _state.map { it.notifications.size }.distinctUntilChanged().collect { PushBus.dockCount(it) }
        }
    }

    /** Starts realtime updates and a safety poll that refreshes all live resources. */
    private fun startLiveSync() {
        // Cancels any earlier sync so two poll loops never run at once.
        liveJob?.cancel()
        notificationsSeeded = false

        liveJob = viewModelScope.launch {
            val batcher = LiveSyncBatcher { resources -> refreshLive(resources) }
            launch { batcher.run() }

            val menuBatcher = LiveSyncBatcher(1000L) { _ ->
                val menu = api.staffMenu(I18n.lang.code)
                _state.update { it.copy(menu = menu) }
            }
            launch { menuBatcher.run() }

            // Realtime is started before the first refresh.
            realtime?.let { client ->
                launch(start = CoroutineStart.UNDISPATCHED) { client.run(batcher, menuBatcher) }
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

    private fun ring() {
        val last = lastRing
        // At most one ping every two seconds.
        if (last != null && last.elapsedNow() < 2.seconds) return
        // The mark is set only when a ping plays, so skipped calls don't extend the window: calls
        // at 0s, 1.5s and 2.1s ping at 0s and 2.1s.
        lastRing = TimeSource.Monotonic.markNow()
        playPing()
    }
}
