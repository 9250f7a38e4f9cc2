/*
 * Supplies the content of the change-password button. It swaps the label for a small white spinner
 * while the caller's busy flag is set.
 */
package co.velrario.pos

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/** Nút đổi mật khẩu: nhãn / vòng xoay trắng. */
internal class PasswordChangeButtonContent(private val busy: MutableState<Boolean>) : SlotFun1() {
    @Composable
    override fun invoke(buttonScope: RowScope) {
        if (busy.value) {
            // A fixed 20 dp spinner with a 2 dp stroke stands in for the label until busy is
            // cleared.
            CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                color = Color.White,
                strokeWidth = 2.dp,
            )
        } else {
            IText("Đổi mật khẩu")
        }
    }
}
