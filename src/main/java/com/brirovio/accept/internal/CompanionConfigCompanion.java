/*
 * Returns the single shared CompanionConfigSerializer as the serializer for
 * CompanionConfigResponse values.
 */
package com.brirovio.accept.internal;

import kotlinx.serialization.KSerializer;

public final class CompanionConfigCompanion {
   public final KSerializer<CompanionConfigResponse> serializer() {
      return CompanionConfigSerializer.INSTANCE;
   }
}
