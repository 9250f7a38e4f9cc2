/*
 * Adapts the view model's removeDiscount call into a plain no-argument callback.
 */
package co.velrario.pos

internal class RemoveDiscountAction(
    private val viewModel: PosViewModel,
) : () -> Unit {
    override fun invoke(
    ) = viewModel.removeDiscount()
}
