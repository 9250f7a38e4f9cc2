/*
 * Row-scoped composable passing the Vietnamese "done" label to IText.
 */
package co.velrario.pos

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.ButtonXong() = IText("Xong")
