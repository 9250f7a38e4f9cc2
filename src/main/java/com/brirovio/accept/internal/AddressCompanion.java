/*
 * Hands out the single shared serializer that encodes and decodes MerchantDetailsResponse values.
 */
package com.brirovio.accept.internal;

import kotlinx.serialization.KSerializer;

public final class AddressCompanion {

    public final KSerializer<MerchantDetailsResponse> serializer() {
        return AddressSerializer.INSTANCE;
    }
}
