/*
 * Serializable cancel request whose reason, code and manager PIN are all optional and default to
 * null.
 */
package co.velrario.pos.data

import kotlinx.serialization.Serializable

@Serializable
data class CancelOrderInput(
    val reason: String? = null,
    val code: String? = null,
    val managerPin: String? = null,
)
