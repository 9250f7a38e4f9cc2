/*
 * A private no-argument function object that always returns null when invoked.
 */
package co.velrario.pos

private object KitchenPrintHostCallback2 : () -> Nothing? {
    override fun invoke(): Nothing? {
        return null
    }
}
