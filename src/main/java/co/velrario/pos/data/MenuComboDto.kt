/*
 * Serializable menu combo record whose prices are held as strings, not numbers.
 */
package co.velrario.pos.data

import kotlinx.serialization.Serializable

@Serializable
data class MenuComboDto(
    val id: String,
    val name: String,
    val description: String? = null,
    val priceWithVat: String,
    val itemsValue: String? = null,
    val available: Boolean = true,
    val items: List<MenuComboItemDto> = emptyList(),
)
