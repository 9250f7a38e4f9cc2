package com.brirovio.accept.internal

import com.brirovio.accept.AcceptLogLevel
import com.brirovio.accept.SdkState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Tracks the SDK-wide [SdkState] and the active [SdkEnvironment].
 */
internal class SdkStateHolder {
    val mutableState = MutableStateFlow<SdkState>(SdkState.Idle)
    val state: StateFlow<SdkState> = mutableState.asStateFlow()

    /** Set by [initialize], cleared by [reset]. */
    @Volatile
    var environment: SdkEnvironment? = null
        private set

    /**
     * Throws IllegalStateException before initialize and after reset.
     */
    val currentEnvironment: SdkEnvironment
        get() = environment ?: error("environment read before initialize()")

    fun initialize(env: SdkEnvironment) {
        // Production silences internal logging by default; every
        // other environment logs at DEBUG.
        AcceptLog.level = if (env != SdkEnvironment.PRODUCTION) AcceptLogLevel.DEBUG else AcceptLogLevel.NONE
        // The environment is set before the state becomes Initialized, so observers of Initialized
        // can read currentEnvironment.
        this.environment = env
        mutableState.update { SdkState.Initialized }
        AcceptLog.log(AcceptLogLevel.INFO, LogChannel.PUBLIC, null) {
            "state -> Initialized (environment=$env)"
        }
    }

    fun reset() {
        AcceptLog.log(AcceptLogLevel.INFO, LogChannel.PUBLIC, null) { "state -> Idle (reset)" }
        // The environment is cleared before the state returns to Idle, so currentEnvironment
        // throws until initialize runs again.
        this.environment = null
        mutableState.update { SdkState.Idle }
    }

    /**
     * Moves the SDK to [SdkState.Authenticated]; fails if the SDK has
     * not been initialized.
     */
    fun authenticate() {
        // Any non-Idle state may become Authenticated. A failed check throws and leaves the state
        // unchanged. update can rerun this lambda under contention, repeating the log.
        mutableState.update { current ->
            check(current != SdkState.Idle) {
                "cannot authenticate() before initialize()"
            }
            AcceptLog.log(AcceptLogLevel.INFO, LogChannel.PUBLIC, null) { "state -> Authenticated" }
            SdkState.Authenticated
        }
    }
}

internal typealias SessionStore = SdkStateHolder
internal typealias AuthStateHolder = SdkStateHolder
