package co.velrario.pos.data

import kotlinx.serialization.Serializable

// === Payment recording ===

@Serializable
data class PaymentShareInput(
    val amount: String,
    val method: PayMethod,
    val terminalPaymentId: String? = null,
    val brirovioPaymentToken: String? = null,
    val cashIn: String? = null,
    val keepChange: Boolean? = null,
    val tipAmount: String? = null,
)
