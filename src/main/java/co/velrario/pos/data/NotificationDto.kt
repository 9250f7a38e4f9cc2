/*
 * Holds one notification as serializable data, letting the read flag, priority, order, table, link
 * and translation fields be absent.
 */
package co.velrario.pos.data

import kotlinx.serialization.Serializable

/**
 * Decoding fails when id, type, title, message or createdAt is missing, while omitted fields take
 * their defaults.
 */
@Serializable
data class NotificationDto(
    val id: String,
    val type: String,
    val title: String,
    val message: String,
    val read: Boolean = false,
    val priority: String? = null,
    val orderId: String? = null,
    val tableId: String? = null,
    val tableName: String? = null,
    val actionUrl: String? = null,
    val createdAt: String,
    val i18n: NotificationI18nDto? = null
)
