package com.brirovio.accept.internal

import kotlinx.coroutines.launch

internal class PrewarmTerminalRef(private val container: AppContainer) : () -> Unit {

    override operator fun invoke() {
        // Fire and forget: PluginPrewarmer checks the plugin status and starts WARM_UP when ready.
        container.scope.launch { container.reportFlusher.prewarm() }
    }
}
