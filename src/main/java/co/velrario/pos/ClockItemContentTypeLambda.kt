/*
 * Maps a list index to the content type of the item stored at that index.
 */
package co.velrario.pos

private class ClockItemContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? =
        contentType(items[index])
}
