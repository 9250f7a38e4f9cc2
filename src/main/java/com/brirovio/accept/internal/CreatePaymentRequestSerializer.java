/*
 * Converts CreatePaymentRequest to and from kotlinx.serialization formats as a nine-element
 * structure whose names and optional flags are fixed in the static descriptor. serialize writes
 * the seven required elements in index order, and writes the two optional strings only when
 * present or when the format asks for defaults. deserialize reads the elements back either in one
 * sequential pass or in a keyed loop, and records each index it sees in a bit mask. The mask and
 * the decoded values go to a CreatePaymentRequest constructor. Serializers for the non-string
 * elements come from the lazy array on CreatePaymentRequest, looked up by element index.
 */
package com.brirovio.accept.internal;

public final class CreatePaymentRequestSerializer implements kotlinx.serialization.internal.GeneratedSerializer {
    /**
     * Declared before the static block, so it is already set when the descriptor is built with it.
     */
    public static final com.brirovio.accept.internal.CreatePaymentRequestSerializer INSTANCE = new com.brirovio.accept.internal.CreatePaymentRequestSerializer();
    private static final kotlinx.serialization.descriptors.SerialDescriptor descriptor;

    /**
     * Returns one serializer per element in index order: plain strings for 0, 1 and 4, the lazy
     * entries for 2, 3, 5 and 6, and nullable string serializers for the optional 7 and 8.
     */
    @Override
    public final kotlinx.serialization.KSerializer[] childSerializers() {
        kotlin.Lazy[] lazySerializers = com.brirovio.accept.internal.CreatePaymentRequest.childSerializers;
        // getValue creates each lazy serializer on first use. The indexes here must match the ones
        // used in serialize and deserialize.
        return new kotlinx.serialization.KSerializer[]{kotlinx.serialization.internal.StringSerializer.INSTANCE, kotlinx.serialization.internal.StringSerializer.INSTANCE, 
                    (kotlinx.serialization.KSerializer) lazySerializers[2].getValue(), (kotlinx.serialization.KSerializer) lazySerializers[3].getValue(), kotlinx.serialization.internal.StringSerializer.INSTANCE, (kotlinx.serialization.KSerializer) lazySerializers[5].getValue(), (kotlinx.serialization.KSerializer) lazySerializers[6].getValue(), kotlinx.serialization.builtins.BuiltinSerializersKt.getNullable((kotlinx.serialization.KSerializer<?>) kotlinx.serialization.internal.StringSerializer.INSTANCE), kotlinx.serialization.builtins.BuiltinSerializersKt.getNullable((kotlinx.serialization.KSerializer<?>) kotlinx.serialization.internal.StringSerializer.INSTANCE)};
    }

    @Override
    public final kotlinx.serialization.descriptors.SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public final void serialize(kotlinx.serialization.encoding.Encoder encoder, java.lang.Object value) {
        // Throws ClassCastException if value is not a CreatePaymentRequest.
        com.brirovio.accept.internal.CreatePaymentRequest self = 
                    (com.brirovio.accept.internal.CreatePaymentRequest) value;
        kotlinx.serialization.descriptors.SerialDescriptor serialDesc = descriptor;
        kotlinx.serialization.encoding.CompositeEncoder output = encoder.beginStructure(serialDesc);
        kotlin.Lazy[] lazySerializers = com.brirovio.accept.internal.CreatePaymentRequest.childSerializers;
        // Elements 0 to 6 are always written, in descriptor order.
        output.encodeStringElement(serialDesc, 0, self.latitude);
        output.encodeStringElement(serialDesc, 1, self.longitude);
        output.encodeSerializableElement(serialDesc, 2, (kotlinx.serialization.SerializationStrategy) lazySerializers[2].getValue(), self.locationId);
        output.encodeSerializableElement(serialDesc, 3, (kotlinx.serialization.SerializationStrategy) lazySerializers[3].getValue(), self.requestedCurrencyId);
        output.encodeStringElement(serialDesc, 4, self.settlementAmount);
        output.encodeSerializableElement(serialDesc, 5, (kotlinx.serialization.SerializationStrategy) lazySerializers[5].getValue(), self.settlementCurrencyId);
        output.encodeSerializableElement(serialDesc, 6, (kotlinx.serialization.SerializationStrategy) lazySerializers[6].getValue(), self.paymentMethodId);
        // A null terminalId is skipped unless the format's shouldEncodeElementDefault asks for
        // defaults. For example, a null terminalId under a format that omits defaults leaves
        // element 7 out of the output.
        if (output.shouldEncodeElementDefault(serialDesc, 7) || self.terminalId != null) {
            output.encodeNullableSerializableElement(serialDesc, 7, kotlinx.serialization.internal.StringSerializer.INSTANCE, self.terminalId);
        }
        // paymentToken follows the same rule as terminalId, at element 8.
        if (output.shouldEncodeElementDefault(serialDesc, 8) || self.paymentToken != null) {
            output.encodeNullableSerializableElement(serialDesc, 8, kotlinx.serialization.internal.StringSerializer.INSTANCE, self.paymentToken);
        }
        output.endStructure(serialDesc);
    }

    @Override
    public final java.lang.Object deserialize(kotlinx.serialization.encoding.Decoder decoder) {
        kotlinx.serialization.descriptors.SerialDescriptor serialDesc = descriptor;
        kotlinx.serialization.encoding.CompositeDecoder input = decoder.beginStructure(serialDesc);
        kotlin.Lazy[] lazySerializers = com.brirovio.accept.internal.CreatePaymentRequest.childSerializers;
        // Every value starts as null, so an element missing from the input reaches the constructor
        // as null, with its bit clear in the mask.
        java.lang.String latitude = null;
        java.lang.String longitude = null;
        java.util.UUID locationId = null;
        com.brirovio.accept.internal.Currency requestedCurrencyId = null;
        java.lang.String settlementAmount = null;
        com.brirovio.accept.internal.Currency settlementCurrencyId = null;
        com.brirovio.accept.internal.PaymentMethodId paymentMethodId = null;
        java.lang.String terminalId = null;
        java.lang.String paymentToken = null;
        // Bit i of field is set once element i has been decoded. All nine bits together give 511.
        int field = 0;
        boolean complete = true;
        // When the decoder promises to deliver every element in order, each one is read by index
        // with no lookup.
        if (input.decodeSequentially()) {
            latitude = input.decodeStringElement(serialDesc, 0);
            longitude = input.decodeStringElement(serialDesc, 1);
            locationId = (java.util.UUID) input.decodeSerializableElement(serialDesc, 2, (kotlinx.serialization.DeserializationStrategy<java.lang.Object>) lazySerializers[2].getValue(), (java.lang.Object) null);
            requestedCurrencyId = (com.brirovio.accept.internal.Currency) input.decodeSerializableElement(serialDesc, 3, (kotlinx.serialization.DeserializationStrategy<java.lang.Object>) lazySerializers[3].getValue(), (java.lang.Object) null);
            settlementAmount = input.decodeStringElement(serialDesc, 4);
            settlementCurrencyId = (com.brirovio.accept.internal.Currency) input.decodeSerializableElement(serialDesc, 5, (kotlinx.serialization.DeserializationStrategy<java.lang.Object>) lazySerializers[5].getValue(), (java.lang.Object) null);
            paymentMethodId = (com.brirovio.accept.internal.PaymentMethodId) input.decodeSerializableElement(serialDesc, 6, (kotlinx.serialization.DeserializationStrategy<java.lang.Object>) lazySerializers[6].getValue(), (java.lang.Object) null);
            terminalId = (java.lang.String) input.decodeNullableSerializableElement(serialDesc, 7, kotlinx.serialization.internal.StringSerializer.INSTANCE, null);
            paymentToken = (java.lang.String) input.decodeNullableSerializableElement(serialDesc, 8, kotlinx.serialization.internal.StringSerializer.INSTANCE, null);
            // 511 is 2^9 - 1, which marks elements 0 through 8 as all read.
            field = (int) ((int) 511L);
        } else {
            while (complete) {
                // Returns the next element's index in whatever order the input holds them, or -1
                // at the end of the structure.
                int element = input.decodeElementIndex(serialDesc);
                switch (element) {
                    case -1: {
                    // Ends the loop. Elements that never appeared keep their null value and a
                    // clear bit.
                    complete = false;
                    break;
                    }
                    case 0: {
                    latitude = (java.lang.String) input.decodeStringElement(serialDesc, 0);
                    // For example, reading latitude and then longitude sets field to 1 | 2 = 3.
                    field = (int) ((int) field | 1L);
                    break;
                    }
                    case 1: {
                    longitude = (java.lang.String) input.decodeStringElement(serialDesc, 1);
                    field = (int) ((int) field | 2L);
                    break;
                    }
                    case 2: {
                    // The value decoded so far is passed as the old value, so a repeated key gives
                    // the decoder what it already has.
                    locationId = (java.util.UUID) input.decodeSerializableElement(serialDesc, 2, (kotlinx.serialization.DeserializationStrategy<java.lang.Object>) lazySerializers[2].getValue(), locationId);
                    field = (int) ((int) field | 4L);
                    break;
                    }
                    case 3: {
                    requestedCurrencyId = (com.brirovio.accept.internal.Currency) input.decodeSerializableElement(serialDesc, 3, (kotlinx.serialization.DeserializationStrategy<java.lang.Object>) lazySerializers[3].getValue(), requestedCurrencyId);
                    field = (int) ((int) field | 8L);
                    break;
                    }
                    case 4: {
                    settlementAmount = (java.lang.String) input.decodeStringElement(serialDesc, 4);
                    field = (int) ((int) field | 16L);
                    break;
                    }
                    case 5: {
                    settlementCurrencyId = (com.brirovio.accept.internal.Currency) input.decodeSerializableElement(serialDesc, 5, (kotlinx.serialization.DeserializationStrategy<java.lang.Object>) lazySerializers[5].getValue(), settlementCurrencyId);
                    field = (int) ((int) field | 32L);
                    break;
                    }
                    case 6: {
                    paymentMethodId = (com.brirovio.accept.internal.PaymentMethodId) input.decodeSerializableElement(serialDesc, 6, (kotlinx.serialization.DeserializationStrategy<java.lang.Object>) lazySerializers[6].getValue(), paymentMethodId);
                    field = (int) ((int) field | 64L);
                    break;
                    }
                    case 7: {
                    terminalId = (java.lang.String) input.decodeNullableSerializableElement(serialDesc, 7, kotlinx.serialization.internal.StringSerializer.INSTANCE, terminalId);
                    field = (int) ((int) field | 128L);
                    break;
                    }
                    case 8: {
                    paymentToken = (java.lang.String) input.decodeNullableSerializableElement(serialDesc, 8, kotlinx.serialization.internal.StringSerializer.INSTANCE, paymentToken);
                    field = (int) ((int) field | 256L);
                    break;
                    }
                    default: {
                    // Any index other than -1 through 8 raises UnknownFieldException instead of
                    // being ignored.
                    throw new kotlinx.serialization.UnknownFieldException(element);
                    }
                }
            }
        }
        input.endStructure(serialDesc);
        // The mask is passed first, so the constructor receives which elements were present along
        // with the raw values.
        return new com.brirovio.accept.internal.CreatePaymentRequest(field, latitude, longitude, locationId, requestedCurrencyId, settlementAmount, settlementCurrencyId, paymentMethodId, terminalId, paymentToken);
    }

    static {
        // Registers a nine-element descriptor against INSTANCE. The order of the addElement calls
        // below sets each element's index.
        kotlinx.serialization.internal.PluginGeneratedSerialDescriptor serialDesc = 
                    new kotlinx.serialization.internal.PluginGeneratedSerialDescriptor("tbe4a601814d1", (kotlinx.serialization.internal.GeneratedSerializer<?>) 
                    com.brirovio.accept.internal.CreatePaymentRequestSerializer.INSTANCE, (int) 9);
        serialDesc.addElement("latitude", false);
        serialDesc.addElement("longitude", false);
        serialDesc.addElement("locationId", false);
        serialDesc.addElement("requestedCurrencyId", false);
        serialDesc.addElement("settlementAmount", false);
        serialDesc.addElement("settlementCurrencyId", false);
        serialDesc.addElement("paymentMethodId", false);
        // The second argument marks an element as optional. Only terminalId and paymentToken are
        // optional, matching the two fields serialize may omit.
        serialDesc.addElement("terminalId", true);
        serialDesc.addElement("paymentToken", true);
        descriptor = (kotlinx.serialization.descriptors.SerialDescriptor) serialDesc;
    }
}
