/*
 * Serializable request data for changing an order: items to add, item ids to remove, and optional
 * order fields left null when unset.
 */
package co.velrario.pos.data

import kotlinx.serialization.Serializable

/**
 * With kotlinx.serialization, fields missing from the input decode to these defaults, so a caller
 * may send only the parts that change.
 */
@Serializable
data class UpdateOrderItemsInput(
    val addItems: List<OrderItemInput> = emptyList(),
    val idempotencyKey: String? = null,
    val removeItemIds: List<String> = emptyList(),
    val customerId: String? = null,
    val note: String? = null,
    val type: String? = null,
    val fulfilment: FulfilmentInput? = null,
    val tableId: String? = null,
)
