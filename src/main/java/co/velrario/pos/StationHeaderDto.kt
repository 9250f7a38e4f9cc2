/*
 * Serializable station header holding a required name and an optional color, null by default.
 */
package co.velrario.pos

import kotlinx.serialization.Serializable

@Serializable
data class StationHeaderDto(val name: String, val color: String? = null)
