/*
 * Row-scoped composable that shows the Unicode minus sign, not a hyphen.
 */
package co.velrario.pos

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable private fun RowScope.MinusLabel() { Text("\u2212") }
