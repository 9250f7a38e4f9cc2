/*
 * The RowScope receiver limits calls to Row-scoped content, such as button bodies, and shows tr's
 * output.
 */
package co.velrario.pos

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable fun RowScope.CancelLabel() { Text(tr("Huỷ")) }
