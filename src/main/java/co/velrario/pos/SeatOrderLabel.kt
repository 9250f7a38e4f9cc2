/*
 * Internal composable, without a row receiver, that shows a fixed string through tr.
 */
package co.velrario.pos

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable internal fun SeatOrderLabel() { Text(tr("Xếp đơn vào bàn")) }
