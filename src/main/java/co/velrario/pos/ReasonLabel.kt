/*
 * Slot content that shows a fixed string, passed through tr, in Material Text.
 */
package co.velrario.pos

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

val ReasonLabel: @Composable () -> Unit = { Text(tr("Lý do (lưu trong lịch sử đơn)")) }
