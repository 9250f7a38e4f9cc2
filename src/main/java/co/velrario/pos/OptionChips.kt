/*
 * Renders one filter chip per option of a modifier group, and each tap writes the group's new list
 * of picked option ids into a shared map keyed by group id.
 */
package co.velrario.pos

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.material3.FilterChip
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import co.velrario.pos.data.MenuModifierGroupDto

/** Option chips for one modifier group — a row of FilterChip per option. */
@Composable
internal fun FlowRowScope.OptionChips(
    group: MenuModifierGroupDto,
    picked: MutableState<Map<String, List<String>>>,
    currency: String,
) {
    group.options.forEach { option ->
        val current = picked.value[group.groupId].orEmpty()
        val selected = option.id in current
        // Keyed on selected and current so the click handler is rebuilt whenever this group's
        // picks change.
        val onToggle = remember(selected, current, option, group, picked) {
            {
                val next =
                    when {
                        selected -> current - option.id
                        // With maxSelect 1 a tap replaces the pick; otherwise it appends until the
                        // cap, so with maxSelect 2 and two picked the list stays unchanged.
                        group.maxSelect == 1 -> listOf(option.id)
                        group.maxSelect == null || current.size < group.maxSelect -> current + option.id
                        else -> current
                    }
                picked.value = picked.value + (group.groupId to next)
            }
        }
        FilterChip(
            selected = selected,
            onClick = onToggle,
            label = { OptionPriceLabel(option, currency) },
        )
    }
}
