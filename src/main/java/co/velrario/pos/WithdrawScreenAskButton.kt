/*
 * List item that draws a full-width button. Tapping it sets the shared asking flag to true, and
 * composables reading that flag recompose.
 */
package co.velrario.pos

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

internal class WithdrawScreenAskButton(
    private val asking: MutableState<Boolean>,
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun LazyItemScope.invoke() {
        Button(
            onClick = { asking.value = true },
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text(tr("Hỏi nhớ một tờ"))
        }
    }
}
