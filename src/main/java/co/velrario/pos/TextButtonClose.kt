/*
 * Row-scoped composable giving IText the same "close" label as OutlinedButtonClose.
 */
package co.velrario.pos

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

@Composable
private fun RowScope.TextButtonClose() {
    IText("Đóng")
}
