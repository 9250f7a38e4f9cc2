/*
 * Holds one table's data in a form kotlinx.serialization can encode and decode.
 */
package co.velrario.pos.data

import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be missing from decoded input, while id, name and status are required.
 */
@Serializable
data class TableDto(
    val id: String,
    val name: String,
    val capacity: Int = 0,
    val status: String,
    val zone: String? = null,
    val order: TableOrderDto? = null,
    val reservationTime: String? = null
)
