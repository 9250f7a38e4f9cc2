/*
 * Stores a row-scoped composable lambda that shows a Text whose string is passed through tr.
 */
package co.velrario.pos

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

private val CancelText: @Composable RowScope.() -> Unit = { Text(tr("Bỏ")) }
