/*
 * Serializable request body carrying an email address and a redirect target.
 */
package co.velrario.pos.data

import kotlinx.serialization.Serializable

@Serializable data class PasswordResetRequest(val email: String, val redirectTo: String)
