/*
 * Returns the shared OpenApiEnumSerializer as the serializer for ActionDto values.
 */
package com.brirovio.accept.internal;

import kotlinx.serialization.KSerializer;

public final class ActionDtoCompanion {
   public final KSerializer<ActionDto> serializer() {
      return OpenApiEnumSerializer.INSTANCE;
   }
}
