/*
 * Shows the Unicode minus sign rather than a hyphen; needs a RowScope receiver.
 */
package co.velrario.pos

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
fun RowScope.ShiftExtrasMinus() {
    Text("\u2212")
}
