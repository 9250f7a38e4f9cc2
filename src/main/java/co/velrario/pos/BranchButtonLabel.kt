/*
 * Draws a swap icon beside one of two labels, chosen by whether the branch already has a
 * terminalId, inside the caller's row.
 */
package co.velrario.pos

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.SwapHoriz
import androidx.compose.runtime.Composable

import co.velrario.pos.data.TeyaBranchLinkDto

@Composable
fun RowScope.BranchButtonLabel(branch: TeyaBranchLinkDto) {
  IconText(
    Icons.Outlined.SwapHoriz,
    if (branch.terminalId != null) tr("Đổi máy thẻ") else tr("Chọn máy thẻ"),
  )
}
