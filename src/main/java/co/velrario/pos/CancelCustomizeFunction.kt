/*
 * Wraps the view model's cancelCustomize call as a no-argument function value.
 */
package co.velrario.pos

private class CancelCustomizeFunction(private val vm: PosViewModel) : () -> Unit {
    override fun invoke() {
        vm.cancelCustomize()
    }
}
