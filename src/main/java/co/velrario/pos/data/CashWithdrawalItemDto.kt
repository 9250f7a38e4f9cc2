/*
 * Carries one cash withdrawal through kotlinx.serialization: its device, amount, reason, status,
 * the people involved and the dispense outcome.
 */
package co.velrario.pos.data

import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be absent from input, so currency becomes CZK and the rest null; a
 * missing id, deviceId, amount, reason, status or createdAt makes decoding fail.
 */
@Serializable
data class CashWithdrawalItemDto(
    val id: String,
    val deviceId: String,
    val deviceName: String? = null,
    val amount: Int,
    val currency: String = "CZK",
    val reason: String,
    val note: String? = null,
    val status: String,
    val requestedBy: PersonRefDto? = null,
    val collector: PersonRefDto? = null,
    val approvedBy: PersonRefDto? = null,
    val createdAt: String,
    val dispensed: Int? = null,
    val dispenseError: String? = null,
    val decisionNote: String? = null,
    val mode: String? = null,
    val code: String? = null,
)
