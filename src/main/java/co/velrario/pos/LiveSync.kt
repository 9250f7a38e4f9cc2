package co.velrario.pos

import co.velrario.pos.data.OrderListItemDto
import co.velrario.pos.realtime.RealtimeEvent
import co.velrario.pos.realtime.RealtimeFeed
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Pure routing rules for the live domain sync.
 */

/** Resources whose live events are tracked: orders, tables, notifications, ordering, cash. */
val ALL_LIVE_RESOURCES = setOf("orders", "tables", "notifications", "ordering", "cash")

/** Safety poll interval while the feed is connected. */
const val LIVE_SAFETY_POLL_MS = 180_000L
const val LIVE_OFFLINE_POLL_MS = 30_000L

/** Resource key of catalog sync events. */
const val CATALOG_RESOURCE = "catalog"

const val MENU_NUDGE_WINDOW_MS = 1_000L

/**
 * Whether a live event should nudge the menu: a (re)connect, or a `Sync`
 * event for the [CATALOG_RESOURCE] resource.
 */
fun nudgesMenu(event: RealtimeEvent): Boolean = event == RealtimeEvent.Connected ||
    (event is RealtimeEvent.Sync && event.resource == CATALOG_RESOURCE)

/**
 * Orders-list merge of a refreshed first page. With only the first page listed the fresh page is
 * used as is; with more pages listed the fresh entries come first, followed by the already listed
 * entries whose ids are not among the fresh ones. (Load more appends its page in searchOrders.)
 */
fun mergeFirstPage(fresh: List<OrderListItemDto>, listed: List<OrderListItemDto>, page: Int): List<OrderListItemDto> {
  // Page 0 or below is treated as the first page.
  if (page <= 1) return fresh
  val freshIds = fresh.map { it.id }.toSet()
  // The fresh copy wins on duplicate ids: fresh [3, 2] and listed [2, 1] give [3, 2, 1].
  return fresh + listed.filter { it.id !in freshIds }
}

/** Maps changed resources to which screen-local models repaint. */
fun liveRefreshFor(resources: Set<String>, tab: Tab, detailOpen: Boolean): LiveRefresh {
  val ordersChanged = resources.contains("orders")
  // The tables screen also repaints on order changes.
  val tablesOrOrdersChanged = resources.contains("tables") || ordersChanged
  return LiveRefresh(
    notifications = resources.contains("notifications"),
    arrivals = resources.contains("notifications") || resources.contains("tables"),
    ordering = resources.contains("ordering"),
    orders = ordersChanged && (tab == Tab.Orders || tab == Tab.Parked),
    tables = tablesOrOrdersChanged && tab == Tab.Tables,
    cash = resources.contains("cash") && tab == Tab.Withdraw,
    detail = ordersChanged && detailOpen,
  )
}

/**
 * Waits one poll beat. While the feed is connected, waits until it
 * disconnects, bounded by [LIVE_SAFETY_POLL_MS]; with no feed or while
 * offline, waits [LIVE_OFFLINE_POLL_MS].
 */
suspend fun waitForSafetyPoll(feed: RealtimeFeed?) {
  // A feed whose connected state is null counts as offline.
  if (feed == null || feed.connected?.value != true) {
    delay(LIVE_OFFLINE_POLL_MS)
  } else {
    // A disconnect ends the wait early so the next beat uses the offline interval; a timeout
    // yields null and simply ends the beat.
    withTimeoutOrNull(LIVE_SAFETY_POLL_MS) { feed.connected.first { !it } }
  }
}
