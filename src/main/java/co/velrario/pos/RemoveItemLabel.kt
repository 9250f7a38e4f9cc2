/*
 * Row-scoped composable that hands a fixed string and the theme's error color to IText.
 */
package co.velrario.pos

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.RemoveItemLabel() {
    IText("Bỏ món", color = MaterialTheme.colorScheme.error)
}
