package co.velrario.pos

/** Default contentType provider for the tables grid items(): always null. */
internal object TablesGridItemsNullKey : (Any) -> Any? {
    /**
     * Null for every item puts all tiles in one content type.
     */
    override fun invoke(it: Any): Any? = null
}
