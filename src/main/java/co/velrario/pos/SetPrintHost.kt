/*
 * Boolean callback that forwards its usePrinter flag straight to the view model's setPrintHost.
 */
package co.velrario.pos

internal class SetPrintHost(private val viewModel: PosViewModel) : (Boolean) -> Unit {
    override fun invoke(usePrinter: Boolean) = viewModel.setPrintHost(usePrinter)
}
