/*
 * Serializable input for saving a network printer; only name and address are required, all other
 * fields default to null.
 */
package co.velrario.pos

import kotlinx.serialization.Serializable

@Serializable
data class SaveNetworkPrinterInput(
    val name: String,
    val address: String,
    val branchId: String? = null,
    val printerId: String? = null,
    val paperWidth: Int? = null,
    val hostDeviceId: String? = null,
    val printCols: Int? = null,
    val hasCutter: Boolean? = null,
)
