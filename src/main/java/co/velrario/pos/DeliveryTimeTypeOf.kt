/*
 * Gives the lazy-list content type for the item at an index by passing that item to contentType.
 */
package co.velrario.pos

class DeliveryTimeTypeOf(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override operator fun invoke(i: Int): Any? = contentType(items[i])
}
