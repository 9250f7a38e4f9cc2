/*
 * Serializable payload carrying a new PIN and, optionally, the current PIN.
 */
package co.velrario.pos.data

import kotlinx.serialization.Serializable

@Serializable
data class SetPinInput(
    val pin: String,
    val currentPin: String? = null,
)
