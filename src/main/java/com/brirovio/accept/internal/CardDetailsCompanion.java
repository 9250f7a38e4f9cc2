/*
 * Returns the shared CardDetailsSerializer as the serializer for CardDetails values.
 */
package com.brirovio.accept.internal;

import kotlinx.serialization.KSerializer;

public final class CardDetailsCompanion {
   public final KSerializer<CardDetails> serializer() {
      return CardDetailsSerializer.INSTANCE;
   }
}
