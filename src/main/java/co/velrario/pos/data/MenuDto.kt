package co.velrario.pos.data

import kotlinx.serialization.Serializable

/**
 * Serializable menu payload; only currency is required, and missing lists decode as empty and
 * missing version as null.
 */
@Serializable
data class MenuDto(
    val currency: String,
    val categories: List<MenuCategoryDto> = emptyList(),
    val products: List<MenuProductDto> = emptyList(),
    val combos: List<MenuComboDto> = emptyList(),
    val version: String? = null,
)
