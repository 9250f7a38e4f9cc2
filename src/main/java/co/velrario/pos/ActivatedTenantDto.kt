/*
 * Serializable tenant record whose slug and name both default to null when missing.
 */
package co.velrario.pos

import kotlinx.serialization.Serializable

@Serializable
data class ActivatedTenantDto(
    val slug: String? = null,
    val name: String? = null,
)
