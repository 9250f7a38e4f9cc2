package com.brirovio.accept

/** Lifecycle phases of the SDK. */
public sealed interface SdkState {
    /**
     * Sealed, so a when over these three states needs no else branch.
     */
    public data object Idle : SdkState

    public data object Initialized : SdkState

    public data object Authenticated : SdkState
}
