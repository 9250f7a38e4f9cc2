/*
 * Serializable reservation record: id, startTime and status must be present when decoding, other
 * fields default to null, partySize to zero, and times stay unparsed strings.
 */
package co.velrario.pos.data

import kotlinx.serialization.Serializable

@Serializable
data class ReservationDto(
    val id: String,
    val customerName: String? = null,
    val customerPhone: String? = null,
    val partySize: Int = 0,
    val startTime: String,
    val status: String,
    val notes: String? = null,
    val timeZone: String? = null,
    val tableId: String? = null,
    val tableName: String? = null
)
