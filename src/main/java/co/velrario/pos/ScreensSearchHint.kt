/*
 * Renders one fixed label, passed through tr first, as Compose Text.
 */
package co.velrario.pos

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
fun ScreensSearchHint() {
    Text(tr("Tìm mã đơn, bàn, khách"))
}
