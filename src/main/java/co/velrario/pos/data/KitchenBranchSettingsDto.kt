/*
 * Serializable per-branch receipt, tip and locale settings; each property has a default, so a key
 * missing from decoded input takes that default.
 */
package co.velrario.pos.data

import kotlinx.serialization.Serializable

@Serializable
data class KitchenBranchSettingsDto(
    val branchId: String? = null,
    val autoPrintReceipt: Boolean = true,
    val tipsEnabled: Boolean = false,
    val tipPresets: List<Int> = listOf(5, 10, 15),
    val documentLocale: String? = null,
)
