package com.brirovio.accept.internal

import kotlinx.coroutines.launch

internal class PrewarmTerminalRef(private val container: AppContainer) : () -> Unit {

    override operator fun invoke() {
        // Collection runs until container.scope is cancelled; every TerminalFound emission
        // triggers another activate call.
        container.scope.launch {
            container.discovery.state.collect { discoveryState ->
                if (discoveryState is DiscoveryState.TerminalFound) {
                    container.terminal.activate(
                        serial = discoveryState.terminal.serial,
                        ip = discoveryState.terminal.ip,
                    )
                }
            }
        }
    }
}
