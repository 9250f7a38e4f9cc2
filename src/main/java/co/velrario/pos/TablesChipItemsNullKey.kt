package co.velrario.pos

/** Default contentType provider for the zone chip items(): always null. */
internal object TablesChipItemsNullKey : (Any) -> Any? {
    /**
     * Null for every chip puts all chips in one content type.
     */
    override fun invoke(z: Any): Any? = null
}
