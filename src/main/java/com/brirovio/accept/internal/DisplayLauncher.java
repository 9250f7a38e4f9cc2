/*
 * Starts an activity, either on a chosen display or on the default one, and falls back to the
 * default display when the system refuses the chosen one with a SecurityException.
 */
package com.brirovio.accept.internal;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.brirovio.accept.AcceptLogLevel;

import kotlin.jvm.functions.Function0;

public abstract class DisplayLauncher {
    /**
     * A null displayId skips launch options entirely. Any exception other than SecurityException
     * reaches the caller, and so does any exception thrown by the fallback start.
     */
    public static final void startActivityOnDisplay(Context context, Intent intent, Integer displayId) {
        if (displayId == null) {
            context.startActivity(intent);
            return;
        }
        Bundle options = ActivityOptions.makeBasic().setLaunchDisplayId(displayId).toBundle();
        try {
            context.startActivity(intent, options);
            return;
        } catch (SecurityException e) {
            AcceptLogLevel logLevel = AcceptLog.level;
            Function0 message = () -> displayRefusedMessage(displayId, e);
            LogChannel category = LogChannel.INTERNAL;
            // The text goes to the log at DEBUG level as a Function0. displayRefusedMessage builds
            // it from the display id and the exception's message.
            AcceptLog.log(AcceptLogLevel.DEBUG, category, null, message);
            // Fall back to the default display.
            context.startActivity(intent);
            return;
        }
    }

    public static final String displayRefusedMessage(Integer displayId, SecurityException e) {
        String message = e.getMessage();
        return "launch on display " + displayId + " refused (" + message + "); using the default one";
    }
}
