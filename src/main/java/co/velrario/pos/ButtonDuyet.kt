package co.velrario.pos

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/**
 * Callable only within a RowScope: the open button of a pending withdrawal row.
 */
@Composable
internal fun RowScope.ButtonDuyet() = IText("Duyệt")
