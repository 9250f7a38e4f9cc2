/*
 * Stores a row-scoped composable lambda that renders a fixed label through IText.
 */
package co.velrario.pos

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

private val SaveWaitingText: @Composable RowScope.() -> Unit = { IText("Lưu chờ") }
