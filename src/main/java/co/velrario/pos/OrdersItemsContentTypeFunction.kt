package co.velrario.pos

// Maps a lazy-list index to the content type of the item at that index.
class OrdersItemsContentTypeFunction(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * A null content type is allowed; items with equal types share reusable compositions.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
