/*
 * Kotlinx-serializable account record where only id is required; absent fields decode to null, and
 * hasPin to false.
 */
package co.velrario.pos.data

import kotlinx.serialization.Serializable

@Serializable
data class MeDto(
    val id: String,
    val email: String? = null,
    val name: String? = null,
    val tenantId: String? = null,
    val role: String? = null,
    val profileName: String? = null,
    val branchId: String? = null,
    val permissions: List<String>? = null,
    val hasPin: Boolean = false,
)
