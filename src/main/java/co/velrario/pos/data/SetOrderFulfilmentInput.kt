/*
 * Serializable payload giving an order's fulfilment type, with optional fulfilment details and
 * table id.
 */
package co.velrario.pos.data

import kotlinx.serialization.Serializable

@Serializable
data class SetOrderFulfilmentInput(
    val type: String,
    val fulfilment: FulfilmentInput? = null,
    val tableId: String? = null,
)
