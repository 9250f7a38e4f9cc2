package co.velrario.pos.data

import kotlinx.serialization.Serializable

/**
 * A saved customer; only id and name are required, the contact fields may be absent.
 */
@Serializable
data class CustomerDto(
    val id: String,
    val name: String,
    val phone: String? = null,
    val email: String? = null,
    val address: String? = null,
)
