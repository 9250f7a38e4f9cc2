/*
 * Serializable input carrying the id of the print host to activate.
 */
package co.velrario.pos

import kotlinx.serialization.Serializable

@Serializable
internal data class PrintHostActivateInput(val hostId: String)
