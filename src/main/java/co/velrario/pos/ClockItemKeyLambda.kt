/*
 * Maps a list index to the key computed for the item at that index, reading items on each call.
 */
package co.velrario.pos

internal class ClockItemKeyLambda(
    private val key: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? =
        key(items[index])
}
