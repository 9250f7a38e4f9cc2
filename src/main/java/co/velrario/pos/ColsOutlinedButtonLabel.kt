/*
 * Shows a column count as title-large text in a row-scoped label, styled like ColsButtonLabel.
 */
package co.velrario.pos

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

private class ColsOutlinedButtonLabel(private val cols: Int) {
    /**
     * Being a RowScope extension, this can only be called inside row content.
     */
    @Composable
    fun RowScope.Content() {
        Text(
            cols.toString(),
            style = MaterialTheme.typography.titleLarge,
        )
    }
}
