package co.velrario.pos

import androidx.lifecycle.ViewModel
import co.velrario.pos.data.ApiClient
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlin.time.Clock
import kotlin.time.Instant

class PosViewModel(baseUrl: String, secrets: PlatformSecrets) : ViewModel() {
    private companion object

    internal val api: ApiClient = ApiClient(baseUrl, secrets)
    internal val _state: MutableStateFlow<PosState> = MutableStateFlow(PosState(hasKey = api.hasKey))
    private val state: StateFlow<PosState> = _state.asStateFlow()
    private var notificationsSeeded = false
    private val seenNotifications: MutableSet<String> = mutableSetOf()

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
                _state.update { it.copy(paused = active) }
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

}
