/*
 * Composable without a row receiver that shows a fixed string through tr.
 */
package co.velrario.pos

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable private fun OrderNoteHint() { Text(tr("Ghi chú cho cả đơn (dị ứng, sinh nhật…)")) }
