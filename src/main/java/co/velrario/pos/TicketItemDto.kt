package co.velrario.pos

import kotlinx.serialization.Serializable

/**
 * Jedna položka na tiketu: počet, název, volby, poznámka k položce
 * a příznak, zda jde s sebou.
 */
@Serializable
data class TicketItemDto(
    val quantity: Int,
    val title: String,
    val options: List<String> = emptyList(),
    val note: String? = null,
    val takeaway: Boolean = false,
)
