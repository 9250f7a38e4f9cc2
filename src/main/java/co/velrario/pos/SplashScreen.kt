package co.velrario.pos

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.scale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import co.velrario.pos.resources.Res
import co.velrario.pos.resources.velrario_logo
import co.velrario.pos.resources.velrario_mark
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.painterResource

/**
 * Start screen over the window splash (same background): the ✦ mark fades and shrinks, then the
 * logo rises into place. App fades it out.
 */
@Composable
fun SplashScreen() {
    val markAlpha = remember { Animatable(1f) }
    val markScale = remember { Animatable(1f) }
    val logoRise = remember { Animatable(24f) }
    LaunchedEffect(Unit) {
        val mark = launch { SplashMarkFadeIn(markAlpha)() }
        launch { SplashMarkScale(markScale)() }
        mark.join()
        SplashLogoRise(logoRise)()
    }
    Box(Modifier.fillMaxSize().background(colorResource(R.color.splash_background)), contentAlignment = Alignment.Center) {
        Image(painterResource(Res.drawable.velrario_mark), null,
            Modifier.size(96.dp).scale(markScale.value).alpha(markAlpha.value))
        Image(painterResource(Res.drawable.velrario_logo), "Velrario",
            Modifier.size(160.dp).offset(y = logoRise.value.dp).alpha(1f - markAlpha.value))
    }
}
