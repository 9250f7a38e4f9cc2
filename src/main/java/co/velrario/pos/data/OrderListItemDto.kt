package co.velrario.pos.data

import kotlinx.serialization.Serializable

// ── Orders ──

@Serializable
data class OrderListItemDto(
    val id: String,
    val publicId: String,
    val callNumber: Int? = null,
    val status: String,
    val type: String,
    val channel: String = "POS",
    val paid: Boolean = false,
    val paymentStatus: String = "UNPAID",
    val paymentMethods: List<String> = emptyList(),
    val customerName: String? = null,
    val tableName: String? = null,
    val itemCount: Int = 0,
    val total: String,
    val refundedAmount: String = "0",
    val staffName: String? = null,
    val createdAt: String,
)
