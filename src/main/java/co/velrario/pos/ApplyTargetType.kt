/*
 * Sends an order type change for the target order, then updates the target with the order the
 * server returns and reloads the order and table lists.
 */
package co.velrario.pos

import co.velrario.pos.data.FulfilmentInput
import co.velrario.pos.data.OrderDetailDto
import co.velrario.pos.data.SetOrderFulfilmentInput
import co.velrario.pos.data.UpdateOrderItemsInput

// PARKED orders are updated through their items; other orders get their fulfilment set directly
internal suspend fun PosViewModel.applyTargetType(target: OrderDetailDto, type: OrderType, fulfilment: FulfilmentInput?, tableId: String?) {
    // Both paths send the type by its enum name, with the same fulfilment and table id.
    val updated =
        if (target.status == "PARKED") api.updateItems(
            target.id,
            UpdateOrderItemsInput(type = type.name, fulfilment = fulfilment, tableId = tableId),
        )
        else api.setFulfilment(target.id, SetOrderFulfilmentInput(type.name, fulfilment, tableId))
    refreshTarget(updated)
    loadOrders(); loadTables()
}
