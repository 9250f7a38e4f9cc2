package co.velrario.pos

/**
 * Turns a per-item content-type function into a per-index lookup.
 */
private class ItemContentTypeAt(
    private val contentType: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = contentType(items[index])
}
