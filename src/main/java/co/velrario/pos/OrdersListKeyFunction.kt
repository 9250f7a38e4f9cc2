package co.velrario.pos

// Maps a lazy-list index to the key of the item at that index.
class OrdersListKeyFunction(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * A null key is allowed here; that item then falls back to its index.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
