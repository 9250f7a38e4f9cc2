package co.velrario.pos.data

import kotlinx.serialization.Serializable

/** Wire shape of one refunded line. */
@Serializable
data class RefundedLineDto(
    val itemId: String,
    val quantity: Int,
    val amount: String = "0",
)
