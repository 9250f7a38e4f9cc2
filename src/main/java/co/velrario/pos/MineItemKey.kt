/*
 * Maps a list index to the key that the given function computes for that element.
 */
package co.velrario.pos

class MineItemKey(private val key: (Any?) -> Any, private val items: List<*>) : (Int) -> Any {
    override fun invoke(index: Int): Any =
        key(items[index])
}
