/*
 * Composable content that shows a fixed string, passed through tr, in Material Text.
 */
package co.velrario.pos

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

val ManagerPinRequiredText: @Composable () -> Unit = { Text(tr("Cần PIN quản lý")) }
