/*
 * Carries the data for saving a printer attached to a host; hostId, name, connection and address
 * are required, and the other fields default to null.
 */
package co.velrario.pos

import kotlinx.serialization.Serializable

/**
 * When decoding, fields with defaults may be left out, but a missing required field makes decoding
 * fail.
 */
@Serializable
data class SaveAttachedPrinterInput(
    val branchId: String? = null,
    val printerId: String? = null,
    val hostDeviceId: String? = null,
    val hostId: String,
    val deviceName: String? = null,
    val name: String,
    val connection: String,
    val address: String,
    val paperWidth: Int? = null,
    val printCols: Int? = null,
    val hasCutter: Boolean? = null,
)
