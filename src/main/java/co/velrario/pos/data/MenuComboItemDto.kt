/*
 * Describes one product inside a combo; when serialized input omits them, quantity becomes 1 and
 * modifierGroups empty.
 */
package co.velrario.pos.data

import kotlinx.serialization.Serializable

@Serializable
data class MenuComboItemDto(
    val comboItemId: String,
    val productId: String,
    val title: String,
    val quantity: Int = 1,
    val modifierGroups: List<MenuModifierGroupDto> = emptyList(),
)
