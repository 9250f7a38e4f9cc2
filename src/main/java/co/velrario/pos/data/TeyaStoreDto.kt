/*
 * Serializable store record pairing an identifier with its display name.
 */
package co.velrario.pos.data

import kotlinx.serialization.Serializable

@Serializable
data class TeyaStoreDto(
    val storeId: String,
    val name: String,
)
