/*
 * Serializable input where tableId and partySize are optional and decode to null when absent.
 */
package co.velrario.pos.data

import kotlinx.serialization.Serializable

@Serializable
data class SeatReservationInput(
    val tableId: String? = null,
    val partySize: Int? = null,
)
