package co.velrario.pos.data

import kotlinx.serialization.Serializable

/** A punch: check-in time, the start of a running break, and the break minutes taken. */
@Serializable
data class PunchDto(
    val checkIn: String,
    val breakStartedAt: String? = null,
    val breakMinutes: Int = 0,
)
