package co.velrario.pos

/**
 * items() contentType lookup by index for the tables grid.
 */
internal class TablesGridItemsContentType(
    @JvmField val contentType: (Any) -> Any?,
    @JvmField val items: List<Any>,
) : (Int) -> Any? {
    /**
     * The index must lie within items; null results group items together.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
