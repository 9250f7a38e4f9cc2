/*
 * No-argument callable that delegates each call to the view model's printZ.
 */
package co.velrario.pos

class PrintZ(private val viewModel: PosViewModel) : () -> Unit {
    override fun invoke() = viewModel.printZ()
}
