package co.velrario.pos.data

import kotlinx.serialization.Serializable

/**
 * 결제 되돌리기(Undo Payment) 요청 바디.
 */
@Serializable
data class UndoPaymentInput(
    val reason: String,
    val managerPin: String,
)
