/*
 * Wraps the right string in a RowScope composable lambda that shows it as plain Text.
 */
package co.velrario.pos

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal fun stuckBoxRightLabel(right: String): @Composable RowScope.() -> Unit = {
    Text(right)
}
