package co.velrario.pos

// Default lazy-list key/content type: none.
object OrdersListNullKey : (Any?) -> Nothing? {
    /**
     * A null key means position-based identity, and a null content type means no reuse grouping.
     */
    override fun invoke(it: Any?): Nothing? = null
}
