/*
 * Displays the integer scale followed by a space and a percent sign, e.g. 150 %.
 */
package co.velrario.pos

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

private class ScaleLabelContent(private val scale: Int) {
    @Composable
    fun Content() {
        Text("$scale %")
    }
}
