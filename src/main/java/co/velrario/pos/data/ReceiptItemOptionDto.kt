package co.velrario.pos.data

import kotlinx.serialization.Serializable

/**
 * An option printed under its receipt line; a zero total prints without an amount.
 */
@Serializable
data class ReceiptItemOptionDto(
    val name: String,
    val quantity: Int = 1,
    val total: String = "0",
)
