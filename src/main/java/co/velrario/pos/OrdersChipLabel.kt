/*
 * Draws a chip label as plain Text with no styling passed.
 */
package co.velrario.pos

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun OrdersChipLabel(
    label: String,
) {
    Text(label)
}
