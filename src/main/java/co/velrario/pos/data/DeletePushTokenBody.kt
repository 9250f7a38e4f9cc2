package co.velrario.pos.data

import kotlinx.serialization.Serializable

/**
 * Request body carrying the push token to delete.
 */
@Serializable
internal data class DeletePushTokenBody(val token: String)
