/*
 * Serializable input naming the order to reject by code, with an optional reason that defaults to
 * null.
 */
package co.velrario.pos.data

import kotlinx.serialization.Serializable

@Serializable
data class RejectOrderInput(
    val code: String,
    val reason: String? = null,
)
