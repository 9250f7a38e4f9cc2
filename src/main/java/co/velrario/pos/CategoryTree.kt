package co.velrario.pos

import co.velrario.pos.data.MenuCategoryDto

/**
 * A category whose parent is itself or absent from ids counts as top-level here.
 */
private fun parentIn(c: MenuCategoryDto, ids: Set<String>): String? {
    val pid = c.parentCategoryId
    return if (pid != null && pid != c.id && pid in ids) pid else null
}

/** Top-level (no parent / orphaned parent) categories, in menu order. */
fun topCategories(cats: List<MenuCategoryDto>): List<MenuCategoryDto> {
    val ids = cats.mapTo(HashSet()) { it.id }
    return cats.filter { parentIn(it, ids) == null }
}

/** Direct subcategories of [parentId], in menu order. */
fun childCategories(cats: List<MenuCategoryDto>, parentId: String): List<MenuCategoryDto> {
    val ids = cats.mapTo(HashSet()) { it.id }
    return cats.filter { parentIn(it, ids) == parentId }
}

/** The parent of [id] if it is present in [cats], otherwise [id] itself. */
fun rootCategoryId(cats: List<MenuCategoryDto>, id: String): String {
    val ids = cats.mapTo(HashSet()) { it.id }
    // An id that is not in cats comes back unchanged.
    val c = cats.find { it.id == id } ?: return id
    // Only one level is walked: for a → b → c, c yields b.
    return parentIn(c, ids) ?: id
}

/** A category's products span itself plus its direct subcategories. */
fun categoryFamily(cats: List<MenuCategoryDto>, id: String): List<String> =
    listOf(id) + childCategories(cats, id).map { it.id }
