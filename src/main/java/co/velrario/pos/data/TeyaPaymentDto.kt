package co.velrario.pos.data

import kotlinx.serialization.Serializable

/**
 * Defaulted fields may be missing from the JSON; amount stays an unparsed string.
 */
@Serializable
data class TeyaPaymentDto(
    val id: String,
    val status: String,
    val statusReason: String? = null,
    val amount: String,
    val terminalName: String? = null,
) {
    // True once the payment has reached a terminal status.
    val final: Boolean
        get() = status == "SUCCESSFUL" || status == "FAILED" || status == "CANCELLED"
}
