/*
 * Click callback that lowers this cart line's quantity by one.
 */
package co.velrario.pos

private class CartLineDecrement(
    private val vm: PosViewModel,
    private val line: CartLine,
) : () -> Unit {
    override fun invoke() {
        vm.changeQuantity(line.key, -1)
    }
}
