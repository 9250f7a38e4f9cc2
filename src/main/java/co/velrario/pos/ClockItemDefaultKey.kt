/*
 * Default key function that gives no key for any item, since it always returns null.
 */
package co.velrario.pos

private object ClockItemDefaultKey : (Any?) -> Void? {
    override fun invoke(item: Any?): Void? = null
}
