/*
 * Emits one Compose Text showing what tr returns for its fixed Vietnamese string.
 */
package co.velrario.pos

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable fun ActivateServerLabel() { Text(tr("Kích hoạt máy chủ in")) }
