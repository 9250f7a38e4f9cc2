/*
 * A private no-argument function object whose invocation always returns null.
 */
package co.velrario.pos

private object KitchenPrintHostCallback1 : () -> Nothing? {
    override fun invoke(): Nothing? {
        return null
    }
}
