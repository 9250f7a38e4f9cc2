/*
 * Shows a column count as title-large text in a row-scoped label.
 */
package co.velrario.pos

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

private class ColsButtonLabel(private val cols: Int) {
    @Composable
    fun RowScope.Content() {
        // The count is shown in plain decimal, e.g. 48 as "48".
        Text(
            cols.toString(),
            style = MaterialTheme.typography.titleLarge,
        )
    }
}
