/*
 * Serializable input describing an order to quote: its items, with optional discount, customer,
 * delivery fee and fulfilment details.
 */
package co.velrario.pos.data

import kotlinx.serialization.Serializable

/**
 * Only items lacks a default, so it must always be supplied; every nullable field defaults to
 * null.
 */
@Serializable
data class OrderQuoteInput(
    val type: String = "TAKEAWAY",
    val channel: String = "POS",
    val items: List<OrderItemInput>,
    val discount: OrderDiscountInput? = null,
    val customerId: String? = null,
    val deliveryFee: String? = null,
    val fulfilment: FulfilmentInput? = null,
    val noAutoDiscount: Boolean? = null,
)
