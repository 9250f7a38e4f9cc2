/*
 * Talks to a plugin service on behalf of the SDK. setTheme takes a JSON string from the supplied
 * function and sends it over the service's binder as a one-way transaction. Any failure in that
 * send, including a service of the wrong type, is logged at DEBUG and swallowed. unbind detaches a
 * service connection from the stored context, and an IllegalArgumentException from that call is
 * logged rather than rethrown.
 */
package com.brirovio.accept.internal;

import android.content.Context;
import android.os.Parcel;

import com.brirovio.accept.AcceptLogLevel;

import kotlin.jvm.functions.Function0;

public final class PluginConnector {
    public final Context context;
    public final CurrentJsonFunction tokenSupplier;
    public final PluginDiagnostics binder;

    public PluginConnector(Context context, CurrentJsonFunction tokenSupplier) {
        this.context = context;
        this.tokenSupplier = tokenSupplier;
        binder = new PluginDiagnostics(context);
    }

    public final void setTheme(ServiceBinderInterface service) {
        // A null JSON value means nothing is sent and nothing is logged; only this supplier call
        // sits outside the catch.
        String themeJson = (String) this.tokenSupplier.invoke();
        if (themeJson != null) {
            Throwable error = null;
            try {
                // A service that is not an AcceptServiceProxy throws ClassCastException here, which the
                // catch below treats like a failed transact.
                AcceptServiceProxy proxy = (AcceptServiceProxy) service;
                // The parcel is recycled in the finally block even if transact throws, so it
                // always returns to the pool.
                Parcel parcel = Parcel.obtain();
                try {
                    // The interface token goes first so the receiving service can verify the
                    // caller's interface before it reads the string.
                    parcel.writeInterfaceToken("com.brirovio.accept.plugin.IAcceptService");
                    parcel.writeString(themeJson);
                    // one-way call (flag 1) to transaction 3
                    proxy.binder.transact(3, parcel, null, 1);
                } finally {
                    parcel.recycle();
                }
            } catch (Throwable thrown) {
                error = thrown;
            }
            // Every throwable from the cast through transact ends up here, so those failures never
            // reach the caller of setTheme.
            if (error != null) {
                Throwable failure = error;
                // The message is built only if the logger invokes the lambda, which avoids string
                // work when DEBUG output is off.
                Function0 message = () -> setThemeFailedMessage(failure);
                LogChannel category = LogChannel.INTERNAL;
                AcceptLog.log(AcceptLogLevel.DEBUG, category, null, message);
            }
        }
    }

    public static final String setThemeFailedMessage(Throwable error) {
        // getMessage may return null, which is appended as the text "null".
        return "plugin setTheme() not supported: " + error.getMessage();
    }

    public final void unbind(PluginServiceConnection connection) {
        try {
            this.context.unbindService(connection);
        } catch (IllegalArgumentException exception) {
            Function0 message = () -> unbindSkippedMessage(exception);
            LogChannel category = LogChannel.INTERNAL;
            AcceptLog.log(AcceptLogLevel.DEBUG, category, null, message);
        }
    }

    public static final String unbindSkippedMessage(IllegalArgumentException exception) {
        return "plugin unbind skipped: " + exception.getMessage();
    }
}
