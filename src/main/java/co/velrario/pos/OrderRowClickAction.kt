/*
 * Click handler for one order row that opens that order's detail by id.
 */
package co.velrario.pos

import co.velrario.pos.data.OrderListItemDto

internal class OrderRowClickAction(
    private val vm: PosViewModel,
    private val o: OrderListItemDto,
) : () -> Unit {
    override fun invoke() {
        vm.showDetail(o.id)
    }
}
