/*
 * Serializable record pairing a denomination with its count; source is optional and defaults to
 * null.
 */
package co.velrario.pos.data

import kotlinx.serialization.Serializable

@Serializable
data class DepositLevelDto(
    val denomination: Double,
    val count: Int,
    val source: String? = null,
)
