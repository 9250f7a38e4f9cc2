/*
 * Draws one filter chip per category in a lazy row, taking the category at the given index from
 * items. The chip is selected when its id equals state.categoryId, and clicking it passes that id
 * to vm.selectCategory.
 */
package co.velrario.pos

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import co.velrario.pos.data.MenuCategoryDto

@OptIn(ExperimentalMaterial3Api::class)
internal class CategoryItemsContent(
    private val items: List<MenuCategoryDto>,
    private val state: PosState,
    private val vm: PosViewModel
) : @Composable (LazyItemScope, Int) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index comes from the lazy list and must lie within items, or the lookup throws.
        val dto = items[index]
        FilterChip(
            selected = state.categoryId == dto.id,
            onClick = { vm.selectCategory(dto.id) },
            label = { Text(dto.name) })
    }
}
