package com.brirovio.accept.internal

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import com.brirovio.accept.PluginUnavailable
import kotlinx.coroutines.CompletableDeferred

/**
 * Bridges the plugin service's binder into a [CompletableDeferred].
 */
internal class PluginServiceConnection : ServiceConnection {

    /**
     * A CompletableDeferred completes at most once, so the first of connect, null binding or dead
     * binding wins and later calls are ignored.
     */
    val serviceDeferred = CompletableDeferred<ServiceBinderInterface>()

    override fun onServiceConnected(name: ComponentName, binder: IBinder?) {
        // A same-process binder is used as it is, a remote one goes through the proxy.
        val service: ServiceBinderInterface? = binder?.let {
            // A local binder is used directly only when its descriptor matches this string.
            // Otherwise even a same-process binder goes through the proxy.
            val local = it.queryLocalInterface("com.brirovio.accept.plugin.IAcceptService")
            if (local is ServiceBinderInterface) local else AcceptServiceProxy(it)
        }
        serviceDeferred.complete(service!!)
    }

    override fun onServiceDisconnected(name: ComponentName) {
        // Nothing to release here.
    }

    override fun onNullBinding(name: ComponentName) {
        // Binding succeeded but no binder came with it; fail the same way an
        // absent plugin does.
        serviceDeferred.completeExceptionally(PluginUnavailable)
    }

    /**
     * If the service already connected, this completion is a no-op and only the warning is logged.
     */
    override fun onBindingDied(name: ComponentName) {
        AcceptLog.warn(null, { "plugin binding died before it connected: ${name.packageName}" }, 0)
        serviceDeferred.completeExceptionally(PluginUnavailable)
    }
}
