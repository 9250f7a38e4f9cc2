/*
 * Shows the same tr text as RemoveMachineLabel but tinted with MaterialTheme's error color, and
 * the RowScope receiver limits calls to Row-scoped content.
 */
package co.velrario.pos

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable fun RowScope.RemoveMachineErrorLabel() { Text(tr("Xoá máy"), color = MaterialTheme.colorScheme.error) }
