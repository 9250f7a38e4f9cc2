/*
 * Boolean callback that passes its flag unchanged to the view model's setAutoPrint.
 */
package co.velrario.pos

internal class SetAutoPrint(private val viewModel: PosViewModel) : (Boolean) -> Unit {
    override fun invoke(on: Boolean) = viewModel.setAutoPrint(on)
}
