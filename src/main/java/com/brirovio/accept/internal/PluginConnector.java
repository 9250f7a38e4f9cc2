package com.brirovio.accept.internal;

import android.content.Context;
import android.os.Parcel;

import com.brirovio.accept.AcceptLogLevel;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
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

    /**
     * Sends the current theme JSON to the plugin; does nothing when the supplier returns null.
     */
    public final void setTheme(ServiceBinderInterface service) {
        String themeJson = (String) this.tokenSupplier.invoke();
        if (themeJson != null) {
            Object result;
            try {
                // A service that is not a ServiceProxy throws ClassCastException here, which the
                // catch below treats like a failed transact.
                ServiceProxy proxy = (ServiceProxy) service;
                Parcel parcel = Parcel.obtain();
                try {
                    // The remote side reads the interface token first; the theme string must
                    // follow it.
                    parcel.writeInterfaceToken("com.brirovio.accept.plugin.IAcceptService");
                    parcel.writeString(themeJson);
                    // one-way call (flag 1) to transaction 3
                    proxy.remote.transact(3, parcel, null, 1);
                } finally {
                    // Recycled in finally, so the pooled parcel is returned even when transact
                    // throws.
                    parcel.recycle();
                }
                result = Result.constructor_impl(Unit.INSTANCE);
            } catch (Throwable thrown) {
                result = Result.constructor_impl(ResultKt.createFailure(thrown));
            }
            // Any failure is logged at debug level only, as a plugin without setTheme, and never
            // reaches the caller.
            Throwable error = Result.exceptionOrNull_impl(result);
            if (error != null) {
                Function0 message = () -> setThemeFailedMessage(error);
                LogCategory category = LogCategory.INTERNAL;
                AcceptLog.log(AcceptLogLevel.DEBUG, category, null, message);
            }
        }
    }

    public static final String setThemeFailedMessage(Throwable error) {
        return "plugin setTheme() not supported: " + error.getMessage();
    }

    public final void unbind(PluginServiceConnection connection) {
        // unbindService throws IllegalArgumentException for a connection that is not bound; that
        // case is logged and ignored.
        try {
            this.context.unbindService(connection);
        } catch (IllegalArgumentException exception) {
            Function0 message = () -> unbindSkippedMessage(exception);
            LogCategory category = LogCategory.INTERNAL;
            AcceptLog.log(AcceptLogLevel.DEBUG, category, null, message);
        }
    }

    public static final String unbindSkippedMessage(IllegalArgumentException exception) {
        return "plugin unbind skipped: " + exception.getMessage();
    }
}
