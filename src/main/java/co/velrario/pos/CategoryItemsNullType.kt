/*
 * Gives every category the same null content type for lazy lists.
 */
package co.velrario.pos

import co.velrario.pos.data.MenuCategoryDto

internal object CategoryItemsNullType : (MenuCategoryDto) -> Nothing? {

    override fun invoke(dto: MenuCategoryDto) = null
}
