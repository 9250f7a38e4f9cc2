/*
 * Serializable order reference holding two required string identifiers, id and publicId.
 */
package co.velrario.pos.data

import kotlinx.serialization.Serializable

@Serializable
data class SeatedOrderRef(
    val id: String,
    val publicId: String,
)
