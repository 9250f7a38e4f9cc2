/*
 * Serializable payload carrying a device id, an integer amount, a reason and an optional note.
 */
package co.velrario.pos.data

import kotlinx.serialization.Serializable

@Serializable
data class CreateCashWithdrawalBody(
    val deviceId: String,
    val amount: Int,
    val reason: String,
    val note: String? = null,
)
