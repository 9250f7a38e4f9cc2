/*
 * Stores a composable lambda that draws the outlined refresh icon, with its content description
 * passed through tr.
 */
package co.velrario.pos

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal val RefreshIcon = @Composable { Icon(Icons.Outlined.Refresh, tr("Tải lại")) }
