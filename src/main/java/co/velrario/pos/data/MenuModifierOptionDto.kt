/*
 * Serializable modifier option; price is kept as a String, and a missing sourceName decodes as
 * null.
 */
package co.velrario.pos.data

import kotlinx.serialization.Serializable

@Serializable
data class MenuModifierOptionDto(
    val id: String,
    val name: String,
    val price: String,
    val sourceName: String? = null,
)
