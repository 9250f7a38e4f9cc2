/*
 * Serializable payload of RefundLineInput items, with an optional idempotency key that defaults to
 * null when left out.
 */
package co.velrario.pos.data

import kotlinx.serialization.Serializable

@Serializable
data class SplitOrderInput(
    val items: List<RefundLineInput>,
    val idempotencyKey: String? = null,
)
