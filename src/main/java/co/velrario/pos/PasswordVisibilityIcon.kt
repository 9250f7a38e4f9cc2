/*
 * Draws the toggle icon for a password field from a caller-owned showPassword flag, which it reads
 * but never changes.
 */
package co.velrario.pos

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Visibility
import androidx.compose.material.icons.outlined.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** Ẩn/hiện mật khẩu. */
internal class PasswordVisibilityIcon(private val showPassword: MutableState<Boolean>) {
    @Composable
    operator fun invoke() {
        // The icon and its description switch together. While the password shows, the
        // VisibilityOff icon is described as hiding it.
        Icon(
            if (showPassword.value) Icons.Outlined.VisibilityOff else Icons.Outlined.Visibility,
            contentDescription = if (showPassword.value) "Ẩn mật khẩu".tr() else "Hiện mật khẩu".tr(),
        )
    }
}
