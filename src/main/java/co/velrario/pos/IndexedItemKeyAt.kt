package co.velrario.pos

/**
 * Adapts an index-and-item key function to a per-index key lookup.
 */
private class IndexedItemKeyAt(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
