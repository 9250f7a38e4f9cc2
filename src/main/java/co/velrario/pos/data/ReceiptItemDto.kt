package co.velrario.pos.data

import kotlinx.serialization.Serializable

/**
 * One receipt line; amounts stay as text. Missing note or options decode as none.
 */
@Serializable
data class ReceiptItemDto(
    val title: String,
    val quantity: Int,
    val unitPrice: String,
    val lineTotal: String,
    val note: String? = null,
    val options: List<ReceiptItemOptionDto> = emptyList(),
)
