/*
 * Describes one order refund as serializable data, amount and timestamp held as strings.
 */
package co.velrario.pos.data

import kotlinx.serialization.Serializable

/**
 * Absent items decode as an empty list, absent createdAt as null.
 */
@Serializable
data class OrderRefundDto(
    val amount: String,
    val method: String,
    val reason: String,
    val items: List<RefundedLineDto> = emptyList(),
    val createdAt: String? = null,
)
