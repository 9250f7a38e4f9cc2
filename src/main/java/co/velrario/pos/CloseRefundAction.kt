/*
 * Callable wrapper; invoking it calls closeRefund on the shared PosViewModel.
 */
package co.velrario.pos

class CloseRefundAction(
    private val viewModel: PosViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.closeRefund()
    }
}
