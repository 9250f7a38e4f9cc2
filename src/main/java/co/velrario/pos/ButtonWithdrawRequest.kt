/*
 * Row-scoped composable passing the Vietnamese withdrawal-request label to IText, usable only
 * inside a Row.
 */
package co.velrario.pos

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.ButtonWithdrawRequest() = IText("Yêu cầu rút tiền")
