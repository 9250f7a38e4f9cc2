/*
 * Click handler that searches orders by the filter's apiStatus value.
 */
package co.velrario.pos

internal class OrdersStatusFilterAction(
    private val vm: PosViewModel,
    private val f: OrderFilter,
) : () -> Unit {
    override fun invoke() {
        vm.searchOrders(status = f.apiStatus)
    }
}
