/*
 * Button-row content that hands a fixed string to IText for display.
 */
package co.velrario.pos

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

val CloseShiftButtonText: @Composable RowScope.() -> Unit = { IText("Đóng ca") }
