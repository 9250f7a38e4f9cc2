package co.velrario.pos

import co.velrario.pos.data.MenuComboDto
import co.velrario.pos.data.MenuModifierOptionDto
import co.velrario.pos.data.MenuProductDto

/** One built line in the cart: the product + chosen options + note, qty'd. A combo line also
 * carries `combo` and its per-group component picks in `comboPicks`. */
data class CartLine(
    val product: MenuProductDto,
    val quantity: Int,
    val options: List<MenuModifierOptionDto> = emptyList(),
    val note: String = "",
    val takeaway: Boolean = false,
    val combo: MenuComboDto? = null,
    val comboPicks: Map<String, List<MenuModifierOptionDto>> = emptyMap(),
) {
    /**
     * Option ids are sorted, so option order does not change the key. Quantity, combo and
     * comboPicks are not part of it. Product "p1" with options b,a, note " x " and takeaway gives
     * "p1|a,b|x|T".
     */
    val key: String
        get() = product.id + options.map { it.id }.sorted().joinToString(",", prefix = "|") + "|${note.trim()}" + if (takeaway) "|T" else ""
}
