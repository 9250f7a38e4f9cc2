package co.velrario.pos.data

import kotlinx.serialization.Serializable

/**
 * Reply to a sign-in: the session token sent with every later request.
 */
@Serializable
data class SignInResultDto(val token: String)
