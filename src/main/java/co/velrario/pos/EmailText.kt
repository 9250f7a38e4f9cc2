/*
 * Stores a composable lambda that shows the fixed word Email as Text, with no tr call.
 */
package co.velrario.pos

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val EmailText = @Composable { Text("Email") }
