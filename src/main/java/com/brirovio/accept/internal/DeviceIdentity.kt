package com.brirovio.accept.internal

import java.util.UUID

/** The device identity the session token carries: the plugin's UUID or a random one. */
internal sealed interface DeviceIdentity {
    val id: UUID
}
