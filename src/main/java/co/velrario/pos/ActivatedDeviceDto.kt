/*
 * Serializable device record: id and kind are required, while name and branchId default to null.
 */
package co.velrario.pos

import kotlinx.serialization.Serializable

@Serializable
data class ActivatedDeviceDto(
    val id: String,
    val name: String? = null,
    val branchId: String? = null,
    val kind: String,
)
