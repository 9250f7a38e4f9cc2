/*
 * Models one order as decoded with kotlinx serialization, keeping money amounts as strings and
 * turning them into minor units through toMinor only when the balance properties are read. Fields
 * missing from the input take their defaults; id, publicId, status, type, total and createdAt have
 * none, so they must be present.
 */
package co.velrario.pos.data

import co.velrario.pos.toMinor
import kotlinx.serialization.Serializable

/**
 * The balance getters have no backing fields, so they are recomputed on each read and are not
 * serialized. For example, if total gives 1250 and paidAmount gives 1500, dueMinor is 0, not -250.
 * Neither getter reads refundedAmount.
 */
@Serializable
data class OrderDetailDto(
    val id: String,
    val publicId: String,
    val callNumber: Int? = null,
    val status: String,
    val type: String,
    val channel: String = "POS",
    val note: String? = null,
    val customerName: String? = null,
    val tableName: String? = null,
    val tableId: String? = null,
    val subTotal: String = "0",
    val total: String,
    val createdAt: String,
    val items: List<OrderDetailItemDto> = emptyList(),
    val payments: List<OrderDetailPaymentDto> = emptyList(),
    val paymentStatus: String = "UNPAID",
    val paidAmount: String = "0",
    val refundedAmount: String = "0",
    val staffName: String? = null,
    val refunds: List<OrderRefundDto> = emptyList(),
    val discount: OrderDiscountDto? = null,
    val customerId: String? = null,
    val customerPhone: String? = null,
    val deliveryFee: String = "0",
    val packagingFee: String = "0",
    val estimatedReadyAt: String? = null,
    val courierType: String? = null,
    val fulfilment: OrderFulfilmentDto? = null,
) {
    /** Open balance (total − amount paid) in minor units, floored at 0; unparsable amounts count as 0. */
    val dueMinor: Long
        get() = ((total.toMinor() ?: 0L) - (paidAmount.toMinor() ?: 0L)).coerceAtLeast(0L)

    /** Any real tender recorded (distinguishes "part-paid" from "unpaid"). */
    val hasTender: Boolean
        get() = (paidAmount.toMinor() ?: 0L) > 0L
}
