package com.brirovio.accept.internal

import android.content.Context

/**
 * The plugin's bound service: each call binds it, runs one transaction through
 * [AcceptServiceProxy] and unbinds.
 */
internal class PluginService(context: Context, themeJson: CurrentJsonFunction) {
    private val connector = PluginConnector(context, themeJson)

    suspend fun <T> call(packageName: String, block: suspend (AcceptServiceProxy) -> T): T =
        connector.bindPlugin(packageName) { block(it as AcceptServiceProxy) }

    /** Logs the plugin out (transaction 2). */
    suspend operator fun invoke(packageName: String) = call(packageName) { ServiceTransactLambda(it)() }
}
