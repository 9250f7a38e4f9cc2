/*
 * Serializable cash machine option; the branch name and active deposit may be absent, and both
 * flags default to false.
 */
package co.velrario.pos.data

import kotlinx.serialization.Serializable

@Serializable
data class CashMachineOptionDto(
    val deviceId: String,
    val deviceName: String,
    val branchName: String? = null,
    val online: Boolean = false,
    val live: Boolean = false,
    val activeDeposit: CashDepositDto? = null,
)
