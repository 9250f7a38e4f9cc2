/*
 * Holds a serializable POS config; production falls back to false when input omits it.
 */
package co.velrario.pos.data

import kotlinx.serialization.Serializable

@Serializable
data class BrirovioPosConfigDto(
    val enabled: Boolean,
    val production: Boolean = false
)
