/*
 * When invoked, asks the model to select the captured line by its key.
 */
package co.velrario.pos

private class SelectLineAction(
    private val model: PosViewModel,
    private val line: CartLine,
) : () -> Unit {
    override fun invoke() {
        model.selectLine(line.key)
    }
}
