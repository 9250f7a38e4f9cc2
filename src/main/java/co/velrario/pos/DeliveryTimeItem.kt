/*
 * Renders one delivery-time chip in a lazy list. The item at index i is shown as a chip that is
 * selected when it equals later, and a click reports the string and the tomorrow flag to onPick.
 */
package co.velrario.pos

import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class DeliveryTimeItem(
    private val items: List<Any?>,
    private val later: String,
    private val onPick: (String, Boolean) -> Unit,
    private val tomorrow: Boolean
) : @Composable() (LazyItemScope, Int) -> Unit {
    @Composable
    override operator fun invoke(
        `$this$items`: LazyItemScope,
        i: Int
    ) {
        // Every element of items must be a non-null String, or this cast throws.
        val s = items[i] as String
        // When selected, the chip uses the theme's primary and onPrimary colours; when not, it
        // keeps the FilterChip defaults.
        FilterChip(
            selected = s == later,
            onClick = remember(onPick, s, tomorrow) {
                { onPick(s, tomorrow) }
            },
            label = { DeliveryTimeLabel(s)() },
            modifier = Modifier.heightIn(min = 44.dp),
            colors = FilterChipDefaults.filterChipColors(
                selectedContainerColor = MaterialTheme.colorScheme.primary,
                selectedLabelColor = MaterialTheme.colorScheme.onPrimary
            )
        )
    }
}
