package co.velrario.pos

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/**
 * This is private, so only this file can call it, and only within a RowScope.
 */
@Composable
private fun RowScope.ButtonDuyet() = IText("Duyệt")
