package co.velrario.pos

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/**
 * Zone FilterChip for one entry of the zone row: selected when it is the current zone.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun LazyItemScope.TablesChipItemContent(
    items: List<Any>,
    zoneDelegate: MutableState<String>,
    scope: LazyItemScope,
    i: Int,
) {
    // Entries must be zone name Strings, or the cast throws ClassCastException.
    val z = items[i] as String
    // The click action is remembered on z only, so zoneDelegate must stay the same state object
    // across recompositions.
    FilterChip(
        selected = zoneDelegate.value == z,
        onClick = remember(z) { { zoneDelegate.value = z } },
        label = { Text(z) },
    )
}
