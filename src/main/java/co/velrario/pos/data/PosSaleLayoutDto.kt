/*
 * Serializable wrapper around one optional sale layout, which is null when the field is missing.
 */
package co.velrario.pos.data

import co.velrario.pos.SalePrefs
import kotlinx.serialization.Serializable

@Serializable
data class PosSaleLayoutDto(
    val layout: SalePrefs? = null
)
