package co.velrario.pos

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Visibility
import androidx.compose.material.icons.outlined.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** Ẩn/hiện mật khẩu. */
private class PasswordVisibilityIcon(private val shown: MutableState<Boolean>) : SlotFun() {
    @Composable
    override fun invoke() {
        // The icon shows what a tap would do: the crossed eye appears while the password is
        // visible. The description goes through tr.
        Icon(
            imageVector = if (shown.value) Icons.Outlined.VisibilityOff
                else Icons.Outlined.Visibility,
            contentDescription = tr(
                if (shown.value) "Ẩn mật khẩu" else "Hiện mật khẩu",
            ),
        )
    }
}
