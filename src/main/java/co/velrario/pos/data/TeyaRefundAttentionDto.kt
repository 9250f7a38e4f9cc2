/*
 * Serializable refund record tied to an order's public id, with amount, status and creation time
 * kept as strings.
 */
package co.velrario.pos.data

import kotlinx.serialization.Serializable

@Serializable
data class TeyaRefundAttentionDto(
    val id: String,
    val orderPublicId: String,
    val amount: String,
    val status: String,
    val createdAt: String,
)
