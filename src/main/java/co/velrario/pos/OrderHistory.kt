/*
 * Holds one order-history search: its range, status and query filters, one page of result items
 * with their total and stats, and a loading flag.
 */
package co.velrario.pos

import co.velrario.pos.data.OrderListItemDto
import co.velrario.pos.data.OrderSearchStatsDto

/**
 * Defaults start at TODAY, every status, no query, page 1.
 */
data class OrderHistory(
    val range: String = "TODAY",
    val status: String = OrderFilter.ALL.apiStatus,
    val query: String = "",
    val items: List<OrderListItemDto> = emptyList(),
    val total: Int = 0,
    val page: Int = 1,
    val stats: OrderSearchStatsDto? = null,
    val loading: Boolean = false,
)
