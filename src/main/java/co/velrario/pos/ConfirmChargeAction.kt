package co.velrario.pos

/** Bound reference to [PosViewModel.confirmCharge] on the given [vm]. */
internal class ConfirmChargeAction(
    private val vm: PosViewModel,
) : () -> Unit {
    /**
     * Implements () -> Unit so an instance serves directly as a click callback.
     */
    override fun invoke() = vm.confirmCharge()
}
