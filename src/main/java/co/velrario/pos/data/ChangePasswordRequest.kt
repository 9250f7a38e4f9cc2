/*
 * Serializable request carrying new and current passwords; revoking other sessions defaults to
 * false.
 */
package co.velrario.pos.data

import kotlinx.serialization.Serializable

@Serializable
data class ChangePasswordRequest(
    val newPassword: String,
    val currentPassword: String,
    val revokeOtherSessions: Boolean = false,
)
