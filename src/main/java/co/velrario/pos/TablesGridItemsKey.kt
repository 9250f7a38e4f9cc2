package co.velrario.pos

/**
 * items() key lookup by index for the tables grid.
 */
internal class TablesGridItemsKey(
    @JvmField val key: ((Any) -> Any)?,
    @JvmField val items: List<Any>,
) : (Int) -> Any {
    /**
     * Throws NullPointerException when built with a null key, so create it only when a key
     * function exists.
     */
    override fun invoke(index: Int): Any = key!!.invoke(items[index])
}
