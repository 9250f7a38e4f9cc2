/*
 * Serializable record of a user id, PIN and action; every field must be present because none has a
 * default.
 */
package co.velrario.pos.data

import kotlinx.serialization.Serializable

@Serializable
data class TeamPunchInput(
    val userId: String,
    val pin: String,
    val action: String
)
