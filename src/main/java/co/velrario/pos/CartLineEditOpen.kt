/*
 * Callback that opens the line editor by storing this line in shared state.
 */
package co.velrario.pos

import androidx.compose.runtime.MutableState

private class CartLineEditOpen(
    private val line: CartLine,
    private val editingDelegate: MutableState<CartLine?>,
) : () -> Unit {
    override fun invoke() {
        editingDelegate.value = line
    }
}
