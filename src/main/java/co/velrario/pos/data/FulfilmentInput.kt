/*
 * Serializable fulfilment details whose fields all have defaults, so any may be omitted when
 * decoding.
 */
package co.velrario.pos.data

import kotlinx.serialization.Serializable

@Serializable
data class FulfilmentInput(
    val `when`: String = "ASAP",
    val at: String? = null,
    val contactName: String? = null,
    val contactPhone: String? = null,
    val instructions: String? = null,
    val address: AddressInput? = null,
    val payLaterMethod: PayMethod? = null,
)
