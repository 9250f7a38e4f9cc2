/*
 * No-argument callable that delegates each invocation to the view model's signOut.
 */
package co.velrario.pos

private class SignOut(private val viewModel: PosViewModel) : () -> Unit {
    override fun invoke() = viewModel.signOut()
}
