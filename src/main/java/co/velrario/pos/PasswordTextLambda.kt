/*
 * Supplies receiver-less composable content: one Material Text showing tr("Mật khẩu").
 */
package co.velrario.pos

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object PasswordTextLambda {
    val lambda: @Composable  () -> Unit =
        { Text(tr("Mật khẩu")) }
}
