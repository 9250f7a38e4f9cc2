/*
 * Click callback that raises this cart line's quantity by one.
 */
package co.velrario.pos

private class CartLineIncrement(
    private val vm: PosViewModel,
    private val line: CartLine,
) : () -> Unit {
    override fun invoke() {
        vm.changeQuantity(line.key, 1)
    }
}
