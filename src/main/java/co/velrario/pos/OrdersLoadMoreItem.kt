package co.velrario.pos

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Loads the next page of the order history; disabled while a page is loading.
@Composable
internal fun LazyItemScope.OrdersLoadMoreItem(
    history: OrderHistory,
    vm: PosViewModel,
    content: @Composable RowScope.() -> Unit,
) {
    // Keyed only on vm because nothing else is captured; more = true adds the next page instead
    // of replacing the results.
    val onClick: () -> Unit = remember(vm) {
        { vm.searchOrders(more = true) }
    }
    // Disabled while history is loading, so a page is never requested twice concurrently.
    OutlinedButton(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp),
        enabled = !history.loading,
        content = content,
    )
}
