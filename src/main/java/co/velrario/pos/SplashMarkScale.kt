/*
 * Shrinks the mark's scale to 0.6 over a 300 ms tween, and the caller resumes only once it ends.
 */
package co.velrario.pos

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

/** Thu dấu ✦ (0.3s). */
internal class SplashMarkScale(private val markScale: Animatable<Float, AnimationVector1D>) : SlotFunSuspend() {
    override suspend fun invoke() {
        markScale.animateTo(0.6f, tween(300))
    }
}
