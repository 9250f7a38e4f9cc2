/*
 * Row-scoped composable passing the Vietnamese "close" label to IText; its block body returns
 * Unit.
 */
package co.velrario.pos

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

@Composable
private fun RowScope.OutlinedButtonClose() {
    IText("Đóng")
}
