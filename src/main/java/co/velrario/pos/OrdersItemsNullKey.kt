package co.velrario.pos

// Default lazy-list key/content type: none.
object OrdersItemsNullKey : (Any?) -> Nothing? {
    /**
     * A null key makes the lazy list fall back to position-based item identity.
     */
    override fun invoke(it: Any?): Nothing? = null
}
