package com.brirovio.accept.internal;

import java.util.UUID;

/**
 * Thrown when the backend answers with a device id that differs from the device id that was sent.
 */
public final class DeviceIdMismatchException extends IllegalStateException {
    /**
     * Unchecked, so handlers for IllegalStateException also catch it.
     */
    public DeviceIdMismatchException(UUID sentDeviceId, UUID backendDeviceId) {
        super("Backend answered device id " + backendDeviceId + " for sent device id " + sentDeviceId);
    }
}
