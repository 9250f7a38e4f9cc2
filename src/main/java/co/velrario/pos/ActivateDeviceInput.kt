/*
 * Serializable payload pairing a required code string with a required list of strings under the
 * name accept.
 */
package co.velrario.pos

import kotlinx.serialization.Serializable

@Serializable data class ActivateDeviceInput(
  val code: String,
  val accept: List<String>,
)
