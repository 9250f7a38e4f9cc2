/*
 * Renders the given language's label with a plain Text composable.
 */
package co.velrario.pos

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Tên ngôn ngữ.
private class LangLabelText(private val lang: Lang) : SlotFun() {
    @Composable
    override fun invoke() { Text(lang.label) }
}
