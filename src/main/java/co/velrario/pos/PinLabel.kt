/*
 * Slot content that shows the literal PIN in Material Text without calling tr.
 */
package co.velrario.pos

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

val PinLabel: @Composable () -> Unit = { Text("PIN") }
