/*
 * Button-row content that hands its own fixed string to IText.
 */
package co.velrario.pos

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

val DiscountButtonText: @Composable RowScope.() -> Unit = { IText("Giảm tiền") }
