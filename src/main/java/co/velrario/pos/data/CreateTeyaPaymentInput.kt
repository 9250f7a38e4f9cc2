package co.velrario.pos.data

import kotlinx.serialization.Serializable

/**
 * Starts a card payment on the Teya terminal; tip may be omitted.
 */
@Serializable
data class CreateTeyaPaymentInput(
    val amount: String,
    val idempotencyKey: String,
    val terminalName: String,
    val tip: String? = null,
)
