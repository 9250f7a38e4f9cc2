package co.velrario.pos

import co.velrario.pos.data.MenuCategoryDto

// Maps a lazy-list index to the content type of the category at that position.
internal class CategoryItemsContentType(
    private val contentType: (MenuCategoryDto) -> Any?,
    private val items: List<MenuCategoryDto>
) : (Int) -> Any? {

    /**
     * Index must be within items, otherwise items[index] throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int) = contentType(items[index])
}
