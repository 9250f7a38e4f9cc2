/*
 * Animates the mark's alpha to 0 over 300 ms, suspending the caller until the mark is fully
 * transparent.
 */
package co.velrario.pos

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

/** 1) Dấu ✦ mờ dần rồi biến mất. */
internal class SplashMarkFadeIn(private val markAlpha: Animatable<Float, AnimationVector1D>) : SlotFunSuspend() {
    override suspend fun invoke() {
        markAlpha.animateTo(0f, tween(300))
    }
}
