package co.velrario.pos

// Maps a lazy-list index to the key of the item at that index.
class OrdersItemsKeyFunction(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    /**
     * Keys must be unique across items, or the lazy list throws.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
