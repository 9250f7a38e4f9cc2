/*
 * Suspends the caller until the logo rise value reaches 0, animated over a 450 ms tween.
 */
package co.velrario.pos

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

/** 2) Logo trôi lên (0.45s). */
internal class SplashLogoRise(private val logoRise: Animatable<Float, AnimationVector1D>) : SlotFunSuspend() {
    override suspend fun invoke() {
        logoRise.animateTo(0f, tween(450))
    }
}
