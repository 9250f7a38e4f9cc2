/*
 * Stores a row-scoped composable lambda that renders a fixed label through IText.
 */
package co.velrario.pos

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

private val CreateOrderText: @Composable RowScope.() -> Unit = { IText("Tạo đơn") }
