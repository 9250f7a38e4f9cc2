/*
 * Behaves like PosScreenSignOut: each invocation calls the view model's signOut.
 */
package co.velrario.pos

class PosScreenSignOut2(private val viewModel: PosViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.signOut()
    }
}
