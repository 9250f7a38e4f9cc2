/*
 * Sign-in credentials for serialization; rememberMe decodes to true when the field is absent.
 */
package co.velrario.pos.data

import kotlinx.serialization.Serializable

@Serializable
data class SignInRequest(
    val email: String,
    val password: String,
    val rememberMe: Boolean = true
)
