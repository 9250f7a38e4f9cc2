/*
 * Lazy-row item that draws the combos filter chip, shown selected when the state's category is the
 * combos id, and selects that id in the view model when tapped.
 */
package co.velrario.pos

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.text.style.TextOverflow

internal class CategoryRowItem(
    private val state: PosState,
    private val vm: PosViewModel,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(item: LazyItemScope) {
        val selected = state.categoryId == "__combos__"
        FilterChip(
            selected = selected,
            onClick = remember(vm) { { vm.selectCategory("__combos__") } },
            label = { Text("🎁 Combos", maxLines = 1, overflow = TextOverflow.Ellipsis) },
        )
    }
}
