/*
 * Draws the clear-filter chip in a lazy list, reading and writing the selected-zone state that
 * zone clicks also set.
 */
package co.velrario.pos

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

// Chip bỏ lọc khu: được chọn khi chưa lọc theo khu nào.
internal class TablesScreenZoneChipItem(private val zone: MutableState<String?>) :
    @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        val z = zone
        // A click writes null, the same value that marks this chip selected, so it stays selected
        // until a zone is picked.
        FilterChip(
            selected = z.value == null,
            onClick = { z.value = null },
            label = { Text(tr("Tất cả")) },
        )
    }
}
