/*
 * Draws a filter's icon at 18dp with a null contentDescription, which Compose treats as
 * decorative.
 */
package co.velrario.pos

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun OrdersStatusFilterIcon(
    f: OrderFilter,
) {
    Icon(f.icon, null, Modifier.size(18.dp))
}
