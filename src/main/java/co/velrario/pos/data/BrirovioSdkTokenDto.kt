/*
 * Carries a serializable SDK token and production flag, both required when decoding.
 */
package co.velrario.pos.data

import kotlinx.serialization.Serializable

@Serializable
data class BrirovioSdkTokenDto(
    val token: String,
    val production: Boolean
)
