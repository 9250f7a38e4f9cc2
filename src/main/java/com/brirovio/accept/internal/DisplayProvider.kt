package com.brirovio.accept.internal

import android.content.Context
import android.graphics.Point
import android.hardware.display.DisplayManager
import android.view.Display
import com.brirovio.accept.AcceptLogLevel
import com.brirovio.accept.domain.data.AcceptDisplay
import com.brirovio.accept.domain.data.PaymentDisplay

/**
 * Resolves a payment-display target to a platform display id.
 *
 * A fallback to the default display is logged.
 */
internal class DisplayProvider(private val context: Context) {
    /**
     * Resolves [display] to the Android `displayId` the payment UI is shown on, or `null` for the
     * default (primary) display. [AcceptDisplay.id] == the Android displayId, so the resolved
     * [AcceptDisplay.id] is returned directly.
     */
    fun resolveDisplayId(display: PaymentDisplay): Int? = when (display) {
        // Null stands for the default (primary) display; callers treat it as "no explicit target".
        PaymentDisplay.Default -> null

        // Falls back to the default display when no other powered-on display exists.
        PaymentDisplay.CustomerFacing -> {
            val resolved = customerFacing()
            if (resolved == null) {
                AcceptLog.log(AcceptLogLevel.DEBUG, LogSource.INTERNAL, null) {
                    "no customer-facing display; using the default one"
                }
            }
            resolved?.id
        }

        is PaymentDisplay.Specific -> {
            // An unknown id yields no display here, which leads to the same fallback as a display
            // that is switched off.
            val candidate = (context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager).getDisplay(display.displayId)
            // A display that exists but is STATE_OFF counts as unavailable, so the payment UI goes
            // to the default display instead.
            val resolved = candidate?.takeUnless { it.state == Display.STATE_OFF }
            if (resolved == null) {
                AcceptLog.log(AcceptLogLevel.DEBUG, LogSource.INTERNAL, null) {
                    "display ${display.displayId} unavailable; using the default one"
                }
            }
            resolved?.displayId
        }
    }

    /** All displays on the device. */
    fun all(): List<AcceptDisplay> {
        val dm = context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
        // Only displays in the presentation category are flagged isPresentation; the
        // default display can also be flagged if the platform lists it there.
        val presentationIds =
            dm.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION)
                .map(Display::getDisplayId)
                .toSet()
        return (context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager)
            .getDisplays()
            .map { display ->
                val size = Point().also(display::getSize)
                AcceptDisplay(
                    id = display.displayId,
                    name = display.name,
                    isPrimary = display.displayId == Display.DEFAULT_DISPLAY,
                    isPresentation = display.displayId in presentationIds,
                    widthPx = size.x,
                    heightPx = size.y,
                )
            }
            .sortedWith(PrimaryFirstComparator())
    }

    /** The best "customer-facing" display: a real one, or null (meaning: fall back to the default). */
    fun customerFacing(): AcceptDisplay? {
        val presentationIds =
            (context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager)
                .getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION)
                .map(Display::getDisplayId)
                .toSet()
        // Presentation-category displays are tried first. The default display and displays that
        // are switched off never qualify.
        val presentation =
            (context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager)
                .getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION)
                .firstOrNull { it.displayId != Display.DEFAULT_DISPLAY && it.state != Display.STATE_OFF }
        // Without a presentation display, any other powered-on display is used, so the result can
        // have isPresentation = false.
        val candidate = presentation ?: (context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager)
            .displays.firstOrNull { it.displayId != Display.DEFAULT_DISPLAY && it.state != Display.STATE_OFF }
        // Null when the default display is the only one switched on.
        return candidate?.let { display ->
            val size = Point().also(display::getSize)
            AcceptDisplay(
                id = display.displayId,
                name = display.name,
                isPrimary = display.displayId == Display.DEFAULT_DISPLAY,
                isPresentation = display.displayId in presentationIds,
                widthPx = size.x,
                heightPx = size.y,
            )
        }
    }
}
