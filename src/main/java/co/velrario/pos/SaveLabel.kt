/*
 * Row-scoped composable that hands a fixed string to IText, with no color argument.
 */
package co.velrario.pos

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

@Composable private fun RowScope.SaveLabel() { IText("Lưu") }
