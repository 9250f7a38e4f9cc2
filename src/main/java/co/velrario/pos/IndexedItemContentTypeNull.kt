package co.velrario.pos

/**
 * Gives every item a null content type, still bounds-checking the index.
 */
private class IndexedItemContentTypeNull(
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
