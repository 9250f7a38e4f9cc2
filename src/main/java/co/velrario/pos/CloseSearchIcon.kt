/*
 * Stores a composable lambda that draws the outlined close icon, with its content description
 * passed through tr so accessibility services can announce it.
 */
package co.velrario.pos

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

private val CloseSearchIcon = @Composable { Icon(Icons.Outlined.Close, tr("Đóng tìm kiếm")) }
