/*
 * Serializable payload with a required status string and an optional error string that defaults to
 * null when omitted.
 */
package co.velrario.pos

import kotlinx.serialization.Serializable

@Serializable data class AckPrintJobInput(
  val status: String,
  val error: String? = null,
)
