/*
 * A no-argument callback; each call forwards to the view model's dismissDone.
 */
package co.velrario.pos

internal class DismissDoneAction(
    private val vm: PosViewModel,
) : () -> Unit {
    override fun invoke() = vm.dismissDone()
}
