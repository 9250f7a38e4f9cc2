/*
 * Serializable input with a required name, while phone and email default to null.
 */
package co.velrario.pos.data

import kotlinx.serialization.Serializable

@Serializable
data class CreateCustomerInput(
    val name: String,
    val phone: String? = null,
    val email: String? = null,
)
