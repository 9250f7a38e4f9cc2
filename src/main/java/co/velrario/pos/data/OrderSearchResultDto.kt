/*
 * Serializable page of order search items, total count and stats; each field takes its default
 * when absent.
 */
package co.velrario.pos.data

import kotlinx.serialization.Serializable

@Serializable
data class OrderSearchResultDto(
    val items: List<OrderListItemDto> = emptyList(),
    val total: Int = 0,
    val page: Int = 1,
    val pageSize: Int = 20,
    val stats: OrderSearchStatsDto = OrderSearchStatsDto(),
)
