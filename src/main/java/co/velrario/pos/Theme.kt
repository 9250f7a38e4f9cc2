package co.velrario.pos

import androidx.compose.material3.lightColorScheme
import androidx.compose.ui.graphics.Color

/** The app's Material colour scheme, taken from the [Fire] palette. */
val velrarioColors = lightColorScheme(
    primary = Fire.Emphasis,
    onPrimary = Color.White,
    primaryContainer = Fire.EmphasisSoft,
    onPrimaryContainer = Fire.EmphasisHover,
    secondary = Fire.Gold,
    onSecondary = Fire.Ink,
    secondaryContainer = Fire.GoldSoft,
    onSecondaryContainer = Fire.Ink,
    background = Fire.Background,
    onBackground = Fire.Ink,
    surface = Fire.Surface,
    onSurface = Fire.Ink,
    surfaceVariant = Fire.Sunken,
    onSurfaceVariant = Fire.TextSecondary,
    outline = Fire.ControlOutline,
    outlineVariant = Fire.Border,
    error = Fire.Destructive,
    errorContainer = Fire.DestructiveSoft,
    onErrorContainer = Fire.DestructiveHover,
)
