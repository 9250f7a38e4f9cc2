/*
 * The RowScope receiver limits calls to Row-scoped content and uses the default text color, unlike
 * RemoveMachineErrorLabel.
 */
package co.velrario.pos

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable fun RowScope.RemoveMachineLabel() { Text(tr("Xoá máy")) }
