/*
 * Callable object that forwards each invocation to the view model's cancelManagerPin.
 */
package co.velrario.pos

private class CancelManagerPin(private val viewModel: PosViewModel) : () -> Unit {
    override fun invoke() = viewModel.cancelManagerPin()
}
