/*
 * Maps a list index to the content type that the given function assigns that element.
 */
package co.velrario.pos

class MineItemContentType(private val contentType: (Any?) -> Any?, private val items: List<*>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? =
        contentType(items[index])
}
