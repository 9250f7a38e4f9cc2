/*
 * The RowScope receiver limits calls to Row-scoped content, and shows tr's output for its string.
 */
package co.velrario.pos

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable fun RowScope.CloseLabel() { Text(tr("Đóng")) }
