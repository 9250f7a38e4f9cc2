package co.velrario.pos.data

import kotlinx.serialization.Serializable

/** Body for voiding order item(s); [quantity] is optional. */
@Serializable
data class VoidOrderItemInput(val reason: String, val quantity: Int? = null)
