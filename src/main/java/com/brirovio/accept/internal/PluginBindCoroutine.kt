package com.brirovio.accept.internal

import android.content.Context
import android.content.Intent
import com.brirovio.accept.AcceptLogLevel
import com.brirovio.accept.PluginTimeout
import com.brirovio.accept.PluginUnavailable
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout

/**
 * Binds the plugin, runs [block] with its binder, and always unbinds.
 * Throws PluginUnavailable if the bind is refused or matches no service, and
 * PluginTimeout if the plugin does not connect within 5000ms.
 */
internal suspend fun <T> PluginConnector.bindPlugin(
    packageName: String,
    block: suspend (ServiceBinderInterface) -> T,
): T {
    val conn = PluginServiceConnection()
    val action = ActionNames.statusAction(packageName)
    val intent = Intent(action).setPackage(packageName)

    AcceptLog.log(AcceptLogLevel.DEBUG, LogCategory.INTERNAL, null) { "plugin bind: $packageName" }

    // bindService throws SecurityException when the plugin's service is not
    // exported to us or requires a permission we lack. Treat it as bind failure.
    val bound = try {
        context.bindService(intent, conn, Context.BIND_AUTO_CREATE)
    } catch (e: SecurityException) {
        // Unbound even though binding failed, so Android does not keep the connection registered.
        unbind(conn)
        AcceptLog.log(AcceptLogLevel.ERROR, LogCategory.PUBLIC, e) {
            "plugin bind denied for $packageName: its service is not exported to this app, or it requires a permission this app does not hold. ${binder.diagnose(packageName, action)}"
        }
        throw PluginUnavailable
    }
    if (!bound) {
        unbind(conn)
        AcceptLog.warn(null, {
            "plugin bind failed for $packageName: no service matched the intent. ${binder.diagnose(packageName, action)}"
        }, 0)
        throw PluginUnavailable
    }

    // Covers a timeout, a failing block and caller cancellation alike, so every exit after a
    // successful bind unbinds.
    try {
        val service = try {
            // TimeoutCancellationException is a CancellationException, so rethrowing it as
            // PluginTimeout keeps callers from mistaking the timeout for their own cancellation.
            withTimeout(5000L) { conn.serviceDeferred.await() }
        } catch (e: TimeoutCancellationException) {
            AcceptLog.warn(null, {
                "plugin bind timed out after 5000ms: $packageName accepted the bind but never connected. ${binder.diagnose(packageName, action)}"
            }, 0)
            throw PluginTimeout
        }
        AcceptLog.log(AcceptLogLevel.DEBUG, LogCategory.INTERNAL, null) { "plugin connected: $packageName" }
        // Recorded only once the service has actually connected, never for a bind that timed out.
        binder.recordBaseline(packageName)
        setTheme(service)
        return block(service)
    } finally {
        unbind(conn)
    }
}
