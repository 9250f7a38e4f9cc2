package co.velrario.pos

/**
 * Each call removes the discount through the given view model; it keeps no state of its own.
 */
private class RemoveDiscountAction(
    private val viewModel: PosViewModel,
) : () -> Unit {
    override fun invoke(
    ) = viewModel.removeDiscount()
}
