/*
 * Button-row content that shows a fixed string, passed through tr, in Material Text.
 */
package co.velrario.pos

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

val CancelButtonText: @Composable RowScope.() -> Unit = { Text(tr("Thôi")) }
