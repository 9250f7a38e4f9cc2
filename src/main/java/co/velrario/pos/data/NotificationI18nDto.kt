package co.velrario.pos.data

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Bildirim metnini i18n ile çözerken kullanılacak anahtar + parametreler.
 */
@Serializable
data class NotificationI18nDto(
    val key: String,
    val params: Map<String, JsonElement> = emptyMap()
)
