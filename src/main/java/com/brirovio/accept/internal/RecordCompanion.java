/*
 * Returns the shared RecordEntrySerializer instance as the KSerializer for RecordEntry.
 */
package com.brirovio.accept.internal;

import kotlinx.serialization.KSerializer;

public final class RecordCompanion {
	public final KSerializer<RecordEntry> serializer() {
		return RecordEntrySerializer.INSTANCE;
	}
}
