/*
 * A function that ignores its argument and returns null as every item's key.
 */
package co.velrario.pos

object NullKey : (Any?) -> Any? {
    override fun invoke(item: Any?) = null
}
