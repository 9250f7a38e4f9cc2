/*
 * Gives the lazy-list key for the item at an index by passing that item to key.
 */
package co.velrario.pos

class DeliveryTimeKeyOf(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override operator fun invoke(i: Int): Any? = key(items[i])
}
