package co.velrario.pos.data

import kotlinx.serialization.Serializable

@Serializable
data class MenuProductDto(
    val id: String,
    val title: String,
    /** Optional POS display name. Used when present, falls back to `title`. */
    val posName: String? = null,
    /** Optional POS subtitle. */
    val posSubtitle: String? = null,
    /** Optional image path. */
    val image: String? = null,
    val priceWithVat: String,
    val categoryId: String? = null,
    val status: String,
    val modifierGroups: List<MenuModifierGroupDto> = emptyList(),
    val sku: String? = null,
) {
    /**
     * Only a null posName falls back to title; an empty posName is shown as-is.
     */
    val displayName: String get() = posName ?: title
    /**
     * Case-sensitive match, so every other status reads as not sold out.
     */
    val soldOut: Boolean get() = status == "OUT_OF_STOCK"
}
