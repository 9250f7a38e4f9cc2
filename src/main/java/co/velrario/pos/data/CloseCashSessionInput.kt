/*
 * Serializable input closing a cash session with a counted-cash string and optional notes.
 */
package co.velrario.pos.data

import kotlinx.serialization.Serializable

@Serializable
data class CloseCashSessionInput(
    val countedCash: String,
    val notes: String? = null,
)
