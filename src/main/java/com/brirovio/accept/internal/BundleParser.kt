package com.brirovio.accept.internal

import android.os.Bundle
import java.util.UUID

/**
 * Parsers for bundle payloads.
 */
internal object BundleParser {
    /**
     * Reads the device id from [bundle] as a UUID. Returns `null` when it is missing,
     * not a canonical UUID, or not a version 5 UUID.
     */
    fun parseDeviceId(bundle: Bundle?): UUID? {
        val id = bundle?.getString("device_id") ?: return null
        // A string that cannot be parsed gives null instead of throwing.
        val uuid = runCatching { UUID.fromString(id) }.getOrNull()
            // Reject ids that parse but are not in canonical lowercase form.
            .takeIf { it?.toString() == id.lowercase() }
        // Only name-based SHA-1 (version 5) ids pass. Random version 4 ids return null.
        return uuid?.takeIf { it.version() == 5 }
    }
}
