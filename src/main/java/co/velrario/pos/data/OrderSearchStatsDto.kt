/*
 * Serializable order count plus gross and refunds held as strings; every field has a default.
 */
package co.velrario.pos.data

import kotlinx.serialization.Serializable

@Serializable
data class OrderSearchStatsDto(
    val orders: Int = 0,
    val gross: String = "0",
    val refunds: String = "0",
)
