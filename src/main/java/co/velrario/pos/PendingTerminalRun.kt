/*
 * Defines a kotlinx-serializable record of a terminal payment run, holding the order's items,
 * amount and optional order details as plain values.
 */
package co.velrario.pos

import co.velrario.pos.data.FulfilmentInput
import co.velrario.pos.data.OrderDiscountInput
import co.velrario.pos.data.OrderItemInput
import kotlinx.serialization.Serializable

/**
 * Only the five fields without defaults must be present when decoding, and the others fall back to
 * null or false; amount, deliveryFee and tip stay strings, so no number parsing happens here.
 */
@Serializable
data class PendingTerminalRun(
    val idempotencyKey: String,
    val amount: String,
    val orderType: String,
    val items: List<OrderItemInput>,
    val orderKey: String,
    val orderId: String? = null,
    val tableId: String? = null,
    val discount: OrderDiscountInput? = null,
    val note: String? = null,
    val customerId: String? = null,
    val fulfilment: FulfilmentInput? = null,
    val deliveryFee: String? = null,
    val noAutoDiscount: Boolean? = null,
    val tip: String? = null,
    val brirovio: Boolean = false,
    val brirovioToken: String? = null,
    val brirovioPaid: Boolean = false,
)
