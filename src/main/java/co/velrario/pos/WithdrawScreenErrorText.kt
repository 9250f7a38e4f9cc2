/*
 * List item that shows a message in the theme's error color.
 */
package co.velrario.pos

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class WithdrawScreenErrorText(
    private val message: String,
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun LazyItemScope.invoke() {
        // The message is fixed when the item is built, so a new message needs a new instance.
        Text(text = message, color = MaterialTheme.colorScheme.error)
    }
}
