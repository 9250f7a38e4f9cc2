/*
 * Row-scoped composable that shows a fixed string, passed through tr, in the theme's error color.
 */
package co.velrario.pos

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.CancelItemHint() {
    Text(tr("Huỷ món…"), color = MaterialTheme.colorScheme.error)
}
