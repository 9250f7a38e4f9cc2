/*
 * Renders discount filter chips inside a FlowRow: one chip clears the filter and one chip is added
 * per (key, title) pair. All chips share lineKey as the single selection, where null means no
 * filter, so at most one key's chips appear selected.
 */
package co.velrario.pos

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.text.style.TextOverflow

internal class DiscountFilterChips(
    private val lines: List<Pair<String, String>>,
    private val lineKey: MutableState<String?>,
) : @Composable (FlowRowScope) -> Unit {
    @Composable
    override fun invoke(scope: FlowRowScope) {
        FilterChip(
            selected = lineKey.value == null,
            onClick = remember {{ lineKey.value = null
            }},
            label = allChipLabel,
        )
        // Selection compares by key, so pairs with the same key highlight together; long titles
        // are cut to one line.
        lines.forEach {
            (key, title) ->
            FilterChip(
                selected = lineKey.value == key,
                onClick = remember(key) {{ lineKey.value = key
                }},
                label = {
                    Text(
                        title,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                })
        }
    }
}
