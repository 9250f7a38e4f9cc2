/*
 * Converts MerchantConfigGetResponse to and from kotlinx.serialization formats as a five-element
 * structure described by the static descriptor. serialize writes the elements in index order and
 * skips only a null tippingConfig when defaults are not requested. deserialize reads the elements
 * in one sequential pass or through a keyed loop that records each index seen in a bit mask. The
 * mask and values go to a MerchantConfigGetResponse constructor. Serializers for elements 0 to 2
 * come from the lazy array on MerchantConfigGetResponse.
 */
package com.brirovio.accept.internal;

public final class MerchantConfigGetResponseSerializer implements kotlinx.serialization.internal.GeneratedSerializer {
    /**
     * Declared before the static block, so it is set when the descriptor is built with it.
     */
    public static final com.brirovio.accept.internal.MerchantConfigGetResponseSerializer INSTANCE = new com.brirovio.accept.internal.MerchantConfigGetResponseSerializer();
    private static final kotlinx.serialization.descriptors.SerialDescriptor descriptor;

    /**
     * Element order: the lazy serializer at 0, a nullable wrapper around the lazy one at 1, lazy
     * at 2, the boolean serializer at 3, and a nullable TippingConfigSerializer at 4.
     */
    @Override
    public final kotlinx.serialization.KSerializer[] childSerializers() {
        kotlin.Lazy[] lazySerializers = com.brirovio.accept.internal.MerchantConfigGetResponse.childSerializers;
        return new kotlinx.serialization.KSerializer[]{(kotlinx.serialization.KSerializer) lazySerializers[0].getValue(), 
                    kotlinx.serialization.builtins.BuiltinSerializersKt.getNullable((kotlinx.serialization.KSerializer<?>) lazySerializers[1].getValue()), (kotlinx.serialization.KSerializer) lazySerializers[2].getValue(), kotlinx.serialization.internal.BooleanSerializer.INSTANCE, kotlinx.serialization.builtins.BuiltinSerializersKt.getNullable(com.brirovio.accept.internal.TippingConfigSerializer.INSTANCE)};
    }

    @Override
    public final kotlinx.serialization.descriptors.SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public final void serialize(kotlinx.serialization.encoding.Encoder encoder, java.lang.Object value) {
        // Throws ClassCastException if value is not a MerchantConfigGetResponse.
        com.brirovio.accept.internal.MerchantConfigGetResponse self = 
                    (com.brirovio.accept.internal.MerchantConfigGetResponse) value;
        kotlinx.serialization.descriptors.SerialDescriptor serialDesc = descriptor;
        kotlinx.serialization.encoding.CompositeEncoder output = encoder.beginStructure(serialDesc);
        kotlin.Lazy[] lazySerializers = com.brirovio.accept.internal.MerchantConfigGetResponse.childSerializers;
        output.encodeSerializableElement(serialDesc, 0, (kotlinx.serialization.SerializationStrategy) lazySerializers[0].getValue(), self.preferredPaymentProcessor);
        // currency is nullable but not optional. It is always written, as null when absent, unlike
        // tippingConfig below.
        output.encodeNullableSerializableElement(serialDesc, 1, (kotlinx.serialization.SerializationStrategy) lazySerializers[1].getValue(), self.currency);
        output.encodeSerializableElement(serialDesc, 2, (kotlinx.serialization.SerializationStrategy) lazySerializers[2].getValue(), self.availableCurrencies);
        // isTippingAllowed is a primitive boolean, so it is written directly with no serializer.
        output.encodeBooleanElement(serialDesc, 3, self.isTippingAllowed);
        // tippingConfig is left out when null unless the format asks for defaults. A non-null
        // value is always written.
        if (output.shouldEncodeElementDefault(serialDesc, 4) || self.tippingConfig != null) {
            output.encodeNullableSerializableElement(serialDesc, 4, com.brirovio.accept.internal.TippingConfigSerializer.INSTANCE, self.tippingConfig);
        }
        output.endStructure(serialDesc);
    }

    @Override
    public final java.lang.Object deserialize(kotlinx.serialization.encoding.Decoder decoder) {
        kotlinx.serialization.descriptors.SerialDescriptor serialDesc = descriptor;
        kotlinx.serialization.encoding.CompositeDecoder input = decoder.beginStructure(serialDesc);
        kotlin.Lazy[] lazySerializers = com.brirovio.accept.internal.MerchantConfigGetResponse.childSerializers;
        com.brirovio.accept.internal.PaymentProcessor preferredPaymentProcessor = null;
        com.brirovio.accept.internal.Currency currency = null;
        java.util.List availableCurrencies = null;
        // Starts as false, so input without this element gives the constructor false, with bit 8
        // clear.
        boolean isTippingAllowed = false;
        com.brirovio.accept.internal.TippingConfig tippingConfig = null;
        // Bit i of field marks element i as decoded. All five bits together give 31.
        int field = 0;
        boolean complete = true;
        // In sequential mode every element is read by index, and the mask is set to 31 (2^5 - 1)
        // in one step.
        if (input.decodeSequentially()) {
            preferredPaymentProcessor = (com.brirovio.accept.internal.PaymentProcessor) input.decodeSerializableElement(serialDesc, 0, (kotlinx.serialization.DeserializationStrategy<java.lang.Object>) lazySerializers[0].getValue(), (java.lang.Object) null);
            currency = (com.brirovio.accept.internal.Currency) input.decodeNullableSerializableElement(serialDesc, 1, (kotlinx.serialization.DeserializationStrategy<java.lang.Object>) lazySerializers[1].getValue(), (java.lang.Object) null);
            availableCurrencies = (java.util.List) input.decodeSerializableElement(serialDesc, 2, (kotlinx.serialization.DeserializationStrategy<java.lang.Object>) lazySerializers[2].getValue(), (java.lang.Object) null);
            isTippingAllowed = input.decodeBooleanElement(serialDesc, 3);
            tippingConfig = (com.brirovio.accept.internal.TippingConfig) input.decodeNullableSerializableElement(serialDesc, 4, com.brirovio.accept.internal.TippingConfigSerializer.INSTANCE, null);
            field = (int) ((int) 31L);
        } else {
            while (complete) {
                // Indexes arrive in input order, and -1 marks the end of the structure.
                int element = input.decodeElementIndex(serialDesc);
                switch (element) {
                    case -1: {
                    complete = false;
                    break;
                    }
                    case 0: {
                    // The current value is passed back as the old value, which matters only if a
                    // key repeats.
                    preferredPaymentProcessor = (com.brirovio.accept.internal.PaymentProcessor) input.decodeSerializableElement(serialDesc, 0, (kotlinx.serialization.DeserializationStrategy<java.lang.Object>) lazySerializers[0].getValue(), preferredPaymentProcessor);
                    field = (int) ((int) field | 1L);
                    break;
                    }
                    case 1: {
                    currency = (com.brirovio.accept.internal.Currency) input.decodeNullableSerializableElement(serialDesc, 1, (kotlinx.serialization.DeserializationStrategy<java.lang.Object>) lazySerializers[1].getValue(), currency);
                    field = (int) ((int) field | 2L);
                    break;
                    }
                    case 2: {
                    availableCurrencies = (java.util.List) input.decodeSerializableElement(serialDesc, 2, (kotlinx.serialization.DeserializationStrategy<java.lang.Object>) lazySerializers[2].getValue(), availableCurrencies);
                    field = (int) ((int) field | 4L);
                    break;
                    }
                    case 3: {
                    isTippingAllowed = input.decodeBooleanElement(serialDesc, 3);
                    // For example, input holding only preferredPaymentProcessor and
                    // isTippingAllowed leaves field at 1 | 8 = 9.
                    field = (int) ((int) field | 8L);
                    break;
                    }
                    case 4: {
                    tippingConfig = (com.brirovio.accept.internal.TippingConfig) input.decodeNullableSerializableElement(serialDesc, 4, com.brirovio.accept.internal.TippingConfigSerializer.INSTANCE, tippingConfig);
                    field = (int) ((int) field | 16L);
                    break;
                    }
                    default: {
                    // Any index other than -1 through 4 raises UnknownFieldException.
                    throw new kotlinx.serialization.UnknownFieldException(element);
                    }
                }
            }
        }
        input.endStructure(serialDesc);
        // The mask goes first, so the constructor learns which elements were present.
        return new com.brirovio.accept.internal.MerchantConfigGetResponse(field, preferredPaymentProcessor, currency, availableCurrencies, isTippingAllowed, tippingConfig);
    }

    static {
        // Registers a five-element descriptor against INSTANCE. The order of the calls below sets
        // each element's index.
        kotlinx.serialization.internal.PluginGeneratedSerialDescriptor serialDesc = 
                    new kotlinx.serialization.internal.PluginGeneratedSerialDescriptor("t3309af2e009a", (kotlinx.serialization.internal.GeneratedSerializer<?>) 
                    com.brirovio.accept.internal.MerchantConfigGetResponseSerializer.INSTANCE, (int) 5);
        serialDesc.addElement("preferredPaymentProcessor", false);
        serialDesc.addElement("currency", false);
        serialDesc.addElement("availableCurrencies", false);
        serialDesc.addElement("isTippingAllowed", false);
        // Only tippingConfig is optional. currency is nullable but marked as required.
        serialDesc.addElement("tippingConfig", true);
        descriptor = (kotlinx.serialization.descriptors.SerialDescriptor) serialDesc;
    }
}
