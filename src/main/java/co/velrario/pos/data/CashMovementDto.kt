/*
 * Serializable cash movement record with amount and createdAt kept as strings; only by may be
 * omitted.
 */
package co.velrario.pos.data

import kotlinx.serialization.Serializable

@Serializable
data class CashMovementDto(
    val id: String,
    val type: String,
    val amount: String,
    val reason: String,
    val by: String? = null,
    val createdAt: String,
)
