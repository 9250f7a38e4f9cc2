/*
 * Serializable address whose city and zip may be omitted when decoded.
 */
package co.velrario.pos.data

import kotlinx.serialization.Serializable

@Serializable
data class AddressInput(
    val line1: String,
    val city: String? = null,
    val zip: String? = null
)
