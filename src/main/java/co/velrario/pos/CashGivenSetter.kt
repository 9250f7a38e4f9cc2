/*
 * Wraps the view model as a function forwarding cash-given text to setCashGiven.
 */
package co.velrario.pos

private class CashGivenSetter(private val viewModel: PosViewModel) : (String) -> Unit {
    override fun invoke(cashGiven: String) {
        viewModel.setCashGiven(cashGiven)
    }
}
