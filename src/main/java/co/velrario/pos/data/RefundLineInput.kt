/*
 * Serializable input line giving an item id and the whole-number quantity of it to refund.
 */
package co.velrario.pos.data

import kotlinx.serialization.Serializable

@Serializable
data class RefundLineInput(
    val itemId: String,
    val quantity: Int
)
