/*
 * Row-scoped composable that shows a fixed string passed through tr.
 */
package co.velrario.pos

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable private fun RowScope.CloseLabel() { Text(tr("Thôi")) }
