/*
 * Serializable pairing of a reservation with a seated order reference; both fields are required.
 */
package co.velrario.pos.data

import kotlinx.serialization.Serializable

@Serializable
data class SeatReservationDto(
    val reservation: ReservationDto,
    val order: SeatedOrderRef,
)
