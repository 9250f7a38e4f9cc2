/*
 * Writes each emitted withdraw-visibility flag into the shared PushBus.withdrawVisible value,
 * replacing the previous one.
 */
package co.velrario.pos

import kotlinx.coroutines.flow.FlowCollector

object WithdrawVisibleCollector : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        PushBus.withdrawVisible.value = value
    }
}
