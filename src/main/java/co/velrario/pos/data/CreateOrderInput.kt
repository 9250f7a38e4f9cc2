/*
 * Request body for creating an order: line items plus optional payments, parking, table, discount,
 * customer, fulfilment and delivery fee.
 */
package co.velrario.pos.data

import kotlinx.serialization.Serializable

/**
 * Only type, items and idempotencyKey lack defaults, so decoding requires them; a missing channel
 * becomes POS.
 */
@Serializable
data class CreateOrderInput(
    val type: String,
    val channel: String = "POS",
    val items: List<OrderItemInput>,
    val payments: List<PaymentShareInput>? = null,
    val park: Boolean? = null,
    val tableId: String? = null,
    val discount: OrderDiscountInput? = null,
    val idempotencyKey: String,
    val note: String? = null,
    val customerId: String? = null,
    val fulfilment: FulfilmentInput? = null,
    val deliveryFee: String? = null,
    val noAutoDiscount: Boolean? = null
)
