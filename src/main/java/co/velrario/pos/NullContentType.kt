/*
 * A function that ignores its argument and gives every item a null content type.
 */
package co.velrario.pos

object NullContentType : (Any?) -> Any? {
    override fun invoke(item: Any?) = null
}
