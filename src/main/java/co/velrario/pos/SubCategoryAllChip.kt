/*
 * Draws the "All" chip for a lazy sub-category row: it shows as selected while state.subCategoryId
 * is null, and clicking it passes null to vm.selectSubCategory.
 */
package co.velrario.pos

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * The opt-in is needed because FilterChip is marked experimental API.
 */
@OptIn(ExperimentalMaterial3Api::class)
internal class SubCategoryAllChip(
    private val state: PosState,
    private val vm: PosViewModel
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        FilterChip(
            selected = state.subCategoryId == null,
            onClick = { vm.selectSubCategory(null) },
            label = { Text("All") })
    }
}
