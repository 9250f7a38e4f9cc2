/*
 * Serializable ticket section: one station header plus its items, empty by default.
 */
package co.velrario.pos

import kotlinx.serialization.Serializable

@Serializable
data class TicketSectionDto(
    val station: StationHeaderDto,
    val items: List<TicketItemDto> = emptyList(),
)
