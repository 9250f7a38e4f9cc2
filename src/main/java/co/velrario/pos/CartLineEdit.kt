/*
 * Callback that toggles this line's takeaway flag, keeping note and quantity.
 */
package co.velrario.pos

private class CartLineEdit(
    private val vm: PosViewModel,
    private val line: CartLine,
) : () -> Unit {
    override fun invoke() {
        vm.editLine(line.key, line.note, !line.takeaway, line.quantity)
    }
}
