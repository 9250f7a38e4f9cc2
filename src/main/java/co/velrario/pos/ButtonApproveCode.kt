/*
 * Row-scoped composable passing the Vietnamese approve-and-issue-code label to IText.
 */
package co.velrario.pos

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.ButtonApproveCode() = IText("Duyệt — cấp mã")
