/*
 * Serializable record of a kitchen ticket with its optional fulfilment details, note and item
 * list.
 */
package co.velrario.pos

import kotlinx.serialization.Serializable

/**
 * Decoding requires publicId, type and createdAt; absent fields take their defaults.
 */
@Serializable
data class KitchenTicketDto(
    val publicId: String,
    val callNumber: Int? = null,
    val type: String,
    val createdAt: String,
    val channel: String? = null,
    val tableName: String? = null,
    val fulfilment: TicketFulfilmentDto? = null,
    val note: String? = null,
    val items: List<TicketItemDto> = emptyList(),
)
