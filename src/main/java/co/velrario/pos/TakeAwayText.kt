/*
 * Stores a composable lambda that shows a Text whose string is passed through tr.
 */
package co.velrario.pos

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

private val TakeAwayText = @Composable { Text(tr("Mang đi")) }
