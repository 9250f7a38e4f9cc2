/*
 * Shows the filter's label text with no styling passed.
 */
package co.velrario.pos

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun OrdersStatusFilterLabel(
    f: OrderFilter,
) {
    Text(f.label)
}
