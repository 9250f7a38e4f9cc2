/*
 * Serializable branch record; the address may be missing, and a dine-in table is not required
 * unless set.
 */
package co.velrario.pos.data

import kotlinx.serialization.Serializable

@Serializable
data class BranchDto(
    val id: String,
    val name: String,
    val address: String? = null,
    val requireDineInTable: Boolean = false,
)
