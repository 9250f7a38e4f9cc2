/*
 * Serializable result of rejecting an order, with id and status; paid becomes false when the
 * decoded input leaves it out.
 */
package co.velrario.pos.data

import kotlinx.serialization.Serializable

@Serializable
data class RejectOrderResultDto(
    val id: String,
    val status: String,
    val paid: Boolean = false,
)
