/*
 * Inserts fixed vertical space between entries; the LazyItemScope receiver restricts calls to lazy
 * list item content.
 */
package co.velrario.pos

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun LazyItemScope.ScreensSpacer() {
    // Only the height is set, so the spacer's width stays zero.
    Spacer(Modifier.height(12.dp))
}
