/*
 * Wraps the optional branch settings; when the settings key is absent it decodes to null rather
 * than to a default settings object.
 */
package co.velrario.pos.data

import kotlinx.serialization.Serializable

@Serializable
data class KitchenStationsDto(
    val settings: KitchenBranchSettingsDto? = null,
)
