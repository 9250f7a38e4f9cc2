package co.velrario.pos.data

import kotlinx.serialization.Serializable

/** Body for approving a cash withdrawal. */
@Serializable
data class ApproveCashWithdrawalBody(
    val pin: String,
    val payNow: Boolean = false,
)
