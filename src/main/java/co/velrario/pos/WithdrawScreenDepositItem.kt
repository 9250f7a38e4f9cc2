/*
 * List item that draws DepositCard from the model and the current withdraw state.
 */
package co.velrario.pos

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

internal class WithdrawScreenDepositItem(
    private val model: WithdrawModel,
    private val state: State<WithdrawState>,
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun LazyItemScope.invoke() {
        // Reading state.value here makes this item recompose when the state changes.
        DepositCard(model, state.value)
    }
}
