/*
 * Returns the shared LogEntrySerializer instance as the serializer for RemoteLogRecord.
 */
package com.brirovio.accept.internal;

import kotlinx.serialization.KSerializer;

public final class RemoteLogRecordCompanion {
    public final KSerializer<RemoteLogRecord> serializer() {
        return LogEntrySerializer.INSTANCE;
    }
}
