/*
 * Wraps SplashScreen in a lambda shaped as the content of an AnimatedVisibility block.
 */
package co.velrario.pos

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable

private val SplashVisibilityContent: @Composable AnimatedVisibilityScope.() -> Unit = { SplashScreen() }
