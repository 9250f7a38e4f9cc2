package co.velrario.pos.data

import kotlinx.serialization.Serializable

// Request body for appending items to an order.

@Serializable
data class AppendOrderItemsInput(val addItems: List<OrderItemInput>, val idempotencyKey: String)
