package co.velrario.pos

import androidx.compose.runtime.Composable

// Composable slot that renders nothing.
internal val PlaceholderContent: @Composable () -> Unit = {
}
