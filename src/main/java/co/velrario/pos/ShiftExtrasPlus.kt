/*
 * Shows a literal plus sign, not passed through tr; needs a RowScope receiver.
 */
package co.velrario.pos

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
fun RowScope.ShiftExtrasPlus() {
    Text("+")
}
