package co.velrario.pos

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The `fulfilment` block of a ticket. Missing keys decode to defaults, so an absent
 * `when` still means an ASAP job.
 */
@Serializable
data class TicketFulfilmentDto(
    @SerialName("when") val whenKind: String = "ASAP",
    val at: String? = null,
    val contactName: String? = null,
    val contactPhone: String? = null,
    val instructions: String? = null,
    val address: TicketAddressDto? = null,
)
