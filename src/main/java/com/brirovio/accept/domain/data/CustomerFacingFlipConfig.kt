package com.brirovio.accept.domain.data

/** Whether the plugin flips its screen towards the customer. */
public sealed interface CustomerFacingFlipConfig {
    public data object Automatic : CustomerFacingFlipConfig
    public data object Disabled : CustomerFacingFlipConfig
}
