/*
 * Serializable modifier group with selection limits; a missing maxSelect or options decodes as
 * null or an empty list.
 */
package co.velrario.pos.data

import kotlinx.serialization.Serializable

@Serializable
data class MenuModifierGroupDto(
    val groupId: String,
    val name: String,
    val required: Boolean,
    val minSelect: Int,
    val maxSelect: Int? = null,
    val options: List<MenuModifierOptionDto> = emptyList(),
)
