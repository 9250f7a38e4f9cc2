package co.velrario.pos.data

import kotlinx.serialization.Serializable

/**
 * A cash deposit job on a device, with its status, amount and levels.
 */
@Serializable
data class CashDepositDto(
    val id: String,
    val deviceId: String,
    val deviceName: String? = null,
    val status: String,
    val amount: Double = 0.0,
    val levels: List<DepositLevelDto> = emptyList(),
    val startedBy: String? = null,
    val endReason: String? = null,
    val error: String? = null,
    val stopping: Boolean = false,
) {
    /** True while the job is pending or active. */
    val running: Boolean get() = status == "PENDING" || status == "ACTIVE"
}
