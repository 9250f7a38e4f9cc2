/*
 * Click handler that searches orders with k as the query.
 */
package co.velrario.pos

internal class OrdersSearchKeywordAction(
    private val vm: PosViewModel,
    private val k: String,
) : () -> Unit {
    override fun invoke() {
        vm.searchOrders(query = k)
    }
}
