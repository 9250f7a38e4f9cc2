/*
 * Function object: each invocation calls the view model's signOut, taking no arguments.
 */
package co.velrario.pos

class PosScreenSignOut(private val viewModel: PosViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.signOut()
    }
}
