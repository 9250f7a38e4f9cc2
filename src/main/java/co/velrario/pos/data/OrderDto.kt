package co.velrario.pos.data

import kotlinx.serialization.Serializable

/**
 * A missing paid key decodes as false; total stays text.
 */
@Serializable
data class OrderDto(
    val id: String,
    val publicId: String,
    val status: String,
    val total: String,
    val paid: Boolean = false,
)
