/*
 * Returns the shared BusinessRegistrationSerializer singleton as the KSerializer for
 * BusinessRegistration.
 */
package com.brirovio.accept.internal;

import kotlinx.serialization.KSerializer;

public final class SerializedPayloadProvider {
   public SerializedPayloadProvider() {
   }

   public KSerializer<BusinessRegistration> serializer() {
      return (KSerializer)BusinessRegistrationSerializer.INSTANCE;
   }
}
