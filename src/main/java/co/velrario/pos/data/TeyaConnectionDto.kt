/*
 * Serializable connection status; when decoding, any omitted field falls back to null or false.
 */
package co.velrario.pos.data

import kotlinx.serialization.Serializable

@Serializable
data class TeyaConnectionDto(
    val status: String,
    val connectedAt: String? = null,
    val printForbidden: Boolean = false,
    val reconnectRequired: Boolean = false,
)
