/*
 * Holds the app's fixed colour palette as Compose Color constants, each an opaque 0xAARRGGBB value
 * with alpha FF.
 */
package co.velrario.pos

import androidx.compose.ui.graphics.Color

// Brand colour palette.
object Fire {
    val Background = Color(0xFFFAF7F2)
    val Surface    = Color(0xFFFFFFFF)
    val Sunken     = Color(0xFFF3EEE6)
    val Border     = Color(0xFFE8E2D9)
    val BorderStrong = Color(0xFFD6CEC2)
    val Gold       = Color(0xFFE8A93A)
    val GoldSoft   = Color(0xFFFAEDCC)
    val Emphasis   = Color(0xFFBF3F39)
    /**
     * Each Hover colour is a darker shade of its base and each Soft colour a pale tint of it, so a
     * new role should get the same trio.
     */
    val EmphasisHover = Color(0xFFA53530)
    val EmphasisSoft  = Color(0xFFFDEBE6)
    val Ink        = Color(0xFF2E2A25)
    val TextSecondary = Color(0xFF6E675E)
    val ControlOutline = Color(0xFF8A8178)
    val Success    = Color(0xFF227A46)
    val SuccessSoft = Color(0xFFE6F5EC)
    val Destructive = Color(0xFFC22F27)
    val DestructiveHover = Color(0xFFA82820)
    val DestructiveSoft  = Color(0xFFFDEBEA)
    val Info       = Color(0xFF2A63C7)
    val InfoSoft   = Color(0xFFE9F0FC)
    val Warning    = Color(0xFFB45309)
    val WarningSoft = Color(0xFFFFF4DC)
}
