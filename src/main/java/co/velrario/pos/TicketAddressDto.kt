package co.velrario.pos

import kotlinx.serialization.Serializable

/** Fişteki adres satırları. */
@Serializable
data class TicketAddressDto(
    val line1: String,
    val line2: String? = null,
    val city: String? = null,
    val zip: String? = null,
)
