/*
 * Converts an onboarding profile record of 24 elements to and from any kotlinx.serialization
 * format. The static block builds one descriptor that names the elements in index order.
 * childSerializers, deserialize and serialize all address elements by those same indices, so all
 * three must stay aligned with it. The first nine elements are required and always written.
 * Elements 9 to 23 are optional and nullable, and are written only when non-null or when the
 * encoder asks for defaults. Decoding records which indices were read in a 24-bit mask, which is
 * passed to the record's constructor with the values.
 */
package com.brirovio.accept.internal;

import java.util.UUID;

import kotlin.Lazy;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.builtins.BuiltinSerializersKt;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.IntSerializer;
import kotlinx.serialization.internal.LongSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.StringSerializer;

public final class BusinessRegistrationSerializer implements GeneratedSerializer {
    /**
     * Shared instance with no state of its own. The static block assigns it before building the
     * descriptor, because the descriptor is given this serializer when it is constructed.
     */
    public static final BusinessRegistrationSerializer INSTANCE;

    /**
     * Describes the 24 elements in the order they are added in the static block; every index used
     * by the methods below refers to that order.
     */
    private static final SerialDescriptor descriptor;

    @Override
    public final KSerializer[] childSerializers() {
        // Lazily created serializers held by the record class. Only slots 0, 2 and 8 are read
        // here, giving the serializers for the UUID, BusinessType and Country elements.
        Lazy[] lazyArr = SdkOnboardingProfileGetResponseData.childSerializers;
        // One serializer per element, in descriptor order, so a format that inspects the children
        // sees index i matched to element i.
        KSerializer[] kSerializerArr = new KSerializer[24];
        kSerializerArr[0] = ((KSerializer) lazyArr[0].getValue());
        StringSerializer stringSerializer = StringSerializer.INSTANCE;
        kSerializerArr[1] = stringSerializer;
        kSerializerArr[2] = ((KSerializer) lazyArr[2].getValue());
        kSerializerArr[3] = stringSerializer;
        kSerializerArr[4] = stringSerializer;
        kSerializerArr[5] = stringSerializer;
        kSerializerArr[6] = stringSerializer;
        kSerializerArr[7] = stringSerializer;
        kSerializerArr[8] = ((KSerializer) lazyArr[8].getValue());
        // From index 9 onward every child is wrapped as nullable, matching the elements flagged
        // optional in the descriptor. Indices 18 and 19 carry Int values, 15, 16, 20 and 21 carry
        // Long values, and the rest carry strings.
        kSerializerArr[9] = BuiltinSerializersKt.getNullable(stringSerializer);
        kSerializerArr[10] = BuiltinSerializersKt.getNullable(stringSerializer);
        kSerializerArr[11] = BuiltinSerializersKt.getNullable(stringSerializer);
        kSerializerArr[12] = BuiltinSerializersKt.getNullable(stringSerializer);
        kSerializerArr[13] = BuiltinSerializersKt.getNullable(stringSerializer);
        kSerializerArr[14] = BuiltinSerializersKt.getNullable(stringSerializer);
        LongSerializer longSerializer = LongSerializer.INSTANCE;
        kSerializerArr[15] = BuiltinSerializersKt.getNullable(longSerializer);
        kSerializerArr[16] = BuiltinSerializersKt.getNullable(longSerializer);
        kSerializerArr[17] = BuiltinSerializersKt.getNullable(stringSerializer);
        IntSerializer intSerializer = IntSerializer.INSTANCE;
        kSerializerArr[18] = BuiltinSerializersKt.getNullable(intSerializer);
        kSerializerArr[19] = BuiltinSerializersKt.getNullable(intSerializer);
        kSerializerArr[20] = BuiltinSerializersKt.getNullable(longSerializer);
        kSerializerArr[21] = BuiltinSerializersKt.getNullable(longSerializer);
        kSerializerArr[22] = BuiltinSerializersKt.getNullable(stringSerializer);
        kSerializerArr[23] = BuiltinSerializersKt.getNullable(stringSerializer);
        return kSerializerArr;
    }

    @Override
    public final Object deserialize(Decoder decoder) {
        SerialDescriptor serialDescriptor = descriptor;
        // Opens the structure. Every path through this method must reach endStructure with the
        // same descriptor before the result is built.
        CompositeDecoder ok = decoder.beginStructure(serialDescriptor);
        Lazy[] lazyArr = SdkOnboardingProfileGetResponseData.childSerializers;
        // Asks whether the format will supply every element in index order without announcing
        // indices; if it will, the loop and its index checks are skipped.
        boolean decodeSequentially = ok.decodeSequentially();
        UUID merchantId = null;
        String email = null;
        BusinessType businessType = null;
        String legalName = null;
        String registrationNumber = null;
        String mcc = null;
        String addressLine1 = null;
        String city = null;
        Country country = null;
        String vatNumber = null;
        String incorporationDate = null;
        String addressLine2 = null;
        String postalCode = null;
        String state = null;
        String phone = null;
        Long averageItemValue = null;
        Long expectedMonthlyTurnover = null;
        String businessModelDescription = null;
        Integer numberOfEmployees = null;
        Integer numberOfTerminals = null;
        Long annualTurnover = null;
        Long balanceSheetTotal = null;
        String statementDescriptor = null;
        String termsVersion = null;
        // Bit mask of the elements seen, where bit i stands for element i; it stays 0 until
        // something is read.
        int value = 0;
        // The sequential branch reads all 24 elements once, in order, so the mask becomes 2^24 − 1
        // = 0xFFFFFF, with bits 0 through 23 set. Optional elements may still decode as null in
        // this branch.
        if (decodeSequentially) {
            // Passing null as the previous value means there is no earlier result for the decoder
            // to build on in this branch.
            merchantId = (UUID) ok.decodeSerializableElement(serialDescriptor, 0, ((KSerializer) lazyArr[0].getValue()), null);
            email = ok.decodeStringElement(serialDescriptor, 1);
            businessType = (BusinessType) ok.decodeSerializableElement(serialDescriptor, 2, ((KSerializer) lazyArr[2].getValue()), null);
            legalName = ok.decodeStringElement(serialDescriptor, 3);
            registrationNumber = ok.decodeStringElement(serialDescriptor, 4);
            mcc = ok.decodeStringElement(serialDescriptor, 5);
            addressLine1 = ok.decodeStringElement(serialDescriptor, 6);
            city = ok.decodeStringElement(serialDescriptor, 7);
            country = (Country) ok.decodeSerializableElement(serialDescriptor, 8, ((KSerializer) lazyArr[8].getValue()), null);
            // Nullable decoding returns null when the input holds null for that element, so
            // optional values can be null even though the mask marks them as read.
            vatNumber = (String) ok.decodeNullableSerializableElement(serialDescriptor, 9, StringSerializer.INSTANCE, null);
            incorporationDate = (String) ok.decodeNullableSerializableElement(serialDescriptor, 10, StringSerializer.INSTANCE, null);
            addressLine2 = (String) ok.decodeNullableSerializableElement(serialDescriptor, 11, StringSerializer.INSTANCE, null);
            postalCode = (String) ok.decodeNullableSerializableElement(serialDescriptor, 12, StringSerializer.INSTANCE, null);
            state = (String) ok.decodeNullableSerializableElement(serialDescriptor, 13, StringSerializer.INSTANCE, null);
            phone = (String) ok.decodeNullableSerializableElement(serialDescriptor, 14, StringSerializer.INSTANCE, null);
            averageItemValue = (Long) ok.decodeNullableSerializableElement(serialDescriptor, 15, LongSerializer.INSTANCE, null);
            expectedMonthlyTurnover = (Long) ok.decodeNullableSerializableElement(serialDescriptor, 16, LongSerializer.INSTANCE, null);
            businessModelDescription = (String) ok.decodeNullableSerializableElement(serialDescriptor, 17, StringSerializer.INSTANCE, null);
            numberOfEmployees = (Integer) ok.decodeNullableSerializableElement(serialDescriptor, 18, IntSerializer.INSTANCE, null);
            numberOfTerminals = (Integer) ok.decodeNullableSerializableElement(serialDescriptor, 19, IntSerializer.INSTANCE, null);
            annualTurnover = (Long) ok.decodeNullableSerializableElement(serialDescriptor, 20, LongSerializer.INSTANCE, null);
            balanceSheetTotal = (Long) ok.decodeNullableSerializableElement(serialDescriptor, 21, LongSerializer.INSTANCE, null);
            statementDescriptor = (String) ok.decodeNullableSerializableElement(serialDescriptor, 22, StringSerializer.INSTANCE, null);
            termsVersion = (String) ok.decodeNullableSerializableElement(serialDescriptor, 23, StringSerializer.INSTANCE, null);
            // all 24 elements present
            value = 16777215;
        } else {
            // In the indexed branch the format reports which element comes next, so elements may
            // arrive in any order, repeat or be absent.
            boolean reading = true;
            // The loop runs until the -1 sentinel and has no fixed element count, so an input with
            // no elements ends with a zero mask.
            while (reading) {
                // Returns the next element index, or -1 once the structure has no more elements,
                // which ends the loop.
                int index = ok.decodeElementIndex(serialDescriptor);
                switch (index) {
                    case -1:
                        reading = false;
                        break;
                    case 0:
                        // The current value is passed as the previous value, so a repeated index
                        // is decoded with the earlier result available; the variable then holds
                        // the later result.
                        merchantId = (UUID) ok.decodeSerializableElement(serialDescriptor, 0, ((KSerializer) lazyArr[0].getValue()), merchantId);
                        // Each case sets bit 1 << index. For example, reading only elements 0, 5
                        // and 9 leaves the mask at 0x1 | 0x20 | 0x200 = 0x221 = 545.
                        value |= 0x1;
                        break;
                    case 1:
                        // String elements are read directly, so a repeat overwrites the earlier
                        // string and sets the same bit again.
                        email = ok.decodeStringElement(serialDescriptor, 1);
                        value |= 0x2;
                        break;
                    case 2:
                        businessType = (BusinessType) ok.decodeSerializableElement(serialDescriptor, 2, ((KSerializer) lazyArr[2].getValue()), businessType);
                        value |= 0x4;
                        break;
                    case 3:
                        legalName = ok.decodeStringElement(serialDescriptor, 3);
                        value |= 0x8;
                        break;
                    case 4:
                        registrationNumber = ok.decodeStringElement(serialDescriptor, 4);
                        value |= 0x10;
                        break;
                    case 5:
                        mcc = ok.decodeStringElement(serialDescriptor, 5);
                        value |= 0x20;
                        break;
                    case 6:
                        addressLine1 = ok.decodeStringElement(serialDescriptor, 6);
                        value |= 0x40;
                        break;
                    case 7:
                        city = ok.decodeStringElement(serialDescriptor, 7);
                        value |= 0x80;
                        break;
                    case 8:
                        country = (Country) ok.decodeSerializableElement(serialDescriptor, 8, ((KSerializer) lazyArr[8].getValue()), country);
                        value |= 0x100;
                        break;
                    case 9:
                        // Optional elements can decode to an explicit null. The bit is still set,
                        // so the mask tells an explicit null apart from an element that never
                        // appeared.
                        vatNumber = (String) ok.decodeNullableSerializableElement(serialDescriptor, 9, StringSerializer.INSTANCE, vatNumber);
                        value |= 0x200;
                        break;
                    case 10:
                        incorporationDate = (String) ok.decodeNullableSerializableElement(serialDescriptor, 10, StringSerializer.INSTANCE, incorporationDate);
                        value |= 0x400;
                        break;
                    case 11:
                        addressLine2 = (String) ok.decodeNullableSerializableElement(serialDescriptor, 11, StringSerializer.INSTANCE, addressLine2);
                        value |= 0x800;
                        break;
                    case 12:
                        postalCode = (String) ok.decodeNullableSerializableElement(serialDescriptor, 12, StringSerializer.INSTANCE, postalCode);
                        value |= 0x1000;
                        break;
                    case 13:
                        state = (String) ok.decodeNullableSerializableElement(serialDescriptor, 13, StringSerializer.INSTANCE, state);
                        value |= 0x2000;
                        break;
                    case 14:
                        phone = (String) ok.decodeNullableSerializableElement(serialDescriptor, 14, StringSerializer.INSTANCE, phone);
                        // The decimal constants continue the same powers of two: 16384 = 1 << 14,
                        // up to 8388608 = 1 << 23 for element 23.
                        value |= 16384;
                        break;
                    case 15:
                        averageItemValue = (Long) ok.decodeNullableSerializableElement(serialDescriptor, 15, LongSerializer.INSTANCE, averageItemValue);
                        value |= 32768;
                        break;
                    case 16:
                        expectedMonthlyTurnover = (Long) ok.decodeNullableSerializableElement(serialDescriptor, 16, LongSerializer.INSTANCE, expectedMonthlyTurnover);
                        value |= 65536;
                        break;
                    case 17:
                        businessModelDescription = (String) ok.decodeNullableSerializableElement(serialDescriptor, 17, StringSerializer.INSTANCE, businessModelDescription);
                        value |= 131072;
                        break;
                    case 18:
                        numberOfEmployees = (Integer) ok.decodeNullableSerializableElement(serialDescriptor, 18, IntSerializer.INSTANCE, numberOfEmployees);
                        value |= 262144;
                        break;
                    case 19:
                        numberOfTerminals = (Integer) ok.decodeNullableSerializableElement(serialDescriptor, 19, IntSerializer.INSTANCE, numberOfTerminals);
                        value |= 524288;
                        break;
                    case 20:
                        annualTurnover = (Long) ok.decodeNullableSerializableElement(serialDescriptor, 20, LongSerializer.INSTANCE, annualTurnover);
                        value |= 1048576;
                        break;
                    case 21:
                        balanceSheetTotal = (Long) ok.decodeNullableSerializableElement(serialDescriptor, 21, LongSerializer.INSTANCE, balanceSheetTotal);
                        value |= 2097152;
                        break;
                    case 22:
                        statementDescriptor = (String) ok.decodeNullableSerializableElement(serialDescriptor, 22, StringSerializer.INSTANCE, statementDescriptor);
                        value |= 4194304;
                        break;
                    case 23:
                        termsVersion = (String) ok.decodeNullableSerializableElement(serialDescriptor, 23, StringSerializer.INSTANCE, termsVersion);
                        value |= 8388608;
                        break;
                    // Any index outside 0 to 23 stops decoding with an UnknownFieldException that
                    // carries that index; whether unknown keys reach this point depends on the
                    // format.
                    default:
                        throw new UnknownFieldException(index);
                }
            }
        }
        // Must come after all element reads and before the result is constructed, so the format
        // can finish the structure it opened.
        ok.endStructure(serialDescriptor);
        // The mask comes first, then the 24 values in descriptor order; elements that were never
        // read arrive as null.
        return new SdkOnboardingProfileGetResponseData(value, merchantId, email, businessType, legalName, registrationNumber, mcc, addressLine1, city, country, vatNumber, incorporationDate, addressLine2, postalCode, state, phone, averageItemValue, expectedMonthlyTurnover, businessModelDescription, numberOfEmployees, numberOfTerminals, annualTurnover, balanceSheetTotal, statementDescriptor, termsVersion);
    }

    /**
     * Returns the same descriptor that both directions use, so callers see exactly the element
     * names and indices the methods work with.
     */
    @Override
    public final SerialDescriptor getDescriptor() { return descriptor; }

    @Override
    public final void serialize(Encoder encoder, Object obj) {
        // The argument must be the onboarding record; any other type fails this cast with a
        // ClassCastException before anything is written.
        SdkOnboardingProfileGetResponseData value = (SdkOnboardingProfileGetResponseData) obj;
        SerialDescriptor serialDescriptor = descriptor;
        CompositeEncoder ok = encoder.beginStructure(serialDescriptor);
        // Reads the same lazily built serializers as decoding, so slots 0, 2 and 8 encode with the
        // serializers that decoded them.
        Lazy[] lazyArr = SdkOnboardingProfileGetResponseData.childSerializers;
        // Elements 0 to 8 are required and written unconditionally; indices 2 and 8 take the
        // record's fields businessTypeId and countryId.
        ok.encodeSerializableElement(serialDescriptor, 0, ((KSerializer) lazyArr[0].getValue()), value.merchantId);
        ok.encodeStringElement(serialDescriptor, 1, value.email);
        ok.encodeSerializableElement(serialDescriptor, 2, ((KSerializer) lazyArr[2].getValue()), value.businessTypeId);
        ok.encodeStringElement(serialDescriptor, 3, value.legalName);
        ok.encodeStringElement(serialDescriptor, 4, value.registrationNumber);
        ok.encodeStringElement(serialDescriptor, 5, value.mcc);
        ok.encodeStringElement(serialDescriptor, 6, value.addressLine1);
        ok.encodeStringElement(serialDescriptor, 7, value.city);
        ok.encodeSerializableElement(serialDescriptor, 8, ((KSerializer) lazyArr[8].getValue()), value.countryId);
        // Optional elements are skipped when null unless the encoder reports that defaults must be
        // encoded. For example, with default encoding off and only phone set, index 14 is written
        // and the other fourteen optional indices are left out.
        if (ok.shouldEncodeElementDefault(serialDescriptor, 9) || value.vatNumber != null) {
            ok.encodeNullableSerializableElement(serialDescriptor, 9, StringSerializer.INSTANCE, value.vatNumber);
        }
        if (ok.shouldEncodeElementDefault(serialDescriptor, 10) || value.incorporationDate != null) {
            ok.encodeNullableSerializableElement(serialDescriptor, 10, StringSerializer.INSTANCE, value.incorporationDate);
        }
        if (ok.shouldEncodeElementDefault(serialDescriptor, 11) || value.addressLine2 != null) {
            ok.encodeNullableSerializableElement(serialDescriptor, 11, StringSerializer.INSTANCE, value.addressLine2);
        }
        if (ok.shouldEncodeElementDefault(serialDescriptor, 12) || value.postalCode != null) {
            ok.encodeNullableSerializableElement(serialDescriptor, 12, StringSerializer.INSTANCE, value.postalCode);
        }
        if (ok.shouldEncodeElementDefault(serialDescriptor, 13) || value.state != null) {
            ok.encodeNullableSerializableElement(serialDescriptor, 13, StringSerializer.INSTANCE, value.state);
        }
        if (ok.shouldEncodeElementDefault(serialDescriptor, 14) || value.phone != null) {
            ok.encodeNullableSerializableElement(serialDescriptor, 14, StringSerializer.INSTANCE, value.phone);
        }
        if (ok.shouldEncodeElementDefault(serialDescriptor, 15) || value.averageItemValue != null) {
            ok.encodeNullableSerializableElement(serialDescriptor, 15, LongSerializer.INSTANCE, value.averageItemValue);
        }
        if (ok.shouldEncodeElementDefault(serialDescriptor, 16) || value.expectedMonthlyTurnover != null) {
            ok.encodeNullableSerializableElement(serialDescriptor, 16, LongSerializer.INSTANCE, value.expectedMonthlyTurnover);
        }
        if (ok.shouldEncodeElementDefault(serialDescriptor, 17) || value.businessModelDescription != null) {
            ok.encodeNullableSerializableElement(serialDescriptor, 17, StringSerializer.INSTANCE, value.businessModelDescription);
        }
        if (ok.shouldEncodeElementDefault(serialDescriptor, 18) || value.numberOfEmployees != null) {
            ok.encodeNullableSerializableElement(serialDescriptor, 18, IntSerializer.INSTANCE, value.numberOfEmployees);
        }
        if (ok.shouldEncodeElementDefault(serialDescriptor, 19) || value.numberOfTerminals != null) {
            ok.encodeNullableSerializableElement(serialDescriptor, 19, IntSerializer.INSTANCE, value.numberOfTerminals);
        }
        if (ok.shouldEncodeElementDefault(serialDescriptor, 20) || value.annualTurnover != null) {
            ok.encodeNullableSerializableElement(serialDescriptor, 20, LongSerializer.INSTANCE, value.annualTurnover);
        }
        if (ok.shouldEncodeElementDefault(serialDescriptor, 21) || value.balanceSheetTotal != null) {
            ok.encodeNullableSerializableElement(serialDescriptor, 21, LongSerializer.INSTANCE, value.balanceSheetTotal);
        }
        if (ok.shouldEncodeElementDefault(serialDescriptor, 22) || value.statementDescriptor != null) {
            ok.encodeNullableSerializableElement(serialDescriptor, 22, StringSerializer.INSTANCE, value.statementDescriptor);
        }
        if (ok.shouldEncodeElementDefault(serialDescriptor, 23) || value.termsVersion != null) {
            ok.encodeNullableSerializableElement(serialDescriptor, 23, StringSerializer.INSTANCE, value.termsVersion);
        }
        // Closes the structure after the last optional element, whether or not any optional
        // element was written.
        ok.endStructure(serialDescriptor);
    }

    static {
        // Runs once when the class loads, creating the singleton first so the descriptor can hold
        // a reference to it.
        BusinessRegistrationSerializer tmp = new BusinessRegistrationSerializer();
        INSTANCE = tmp;
        // Descriptor with the serial name given here and room for exactly 24 elements; the
        // addElement calls below must add up to that count.
        PluginGeneratedSerialDescriptor generatedDescriptor = new PluginGeneratedSerialDescriptor("tc428146e1a2a", tmp, 24);
        // The false flag marks the element as required, and the order of these calls fixes indices
        // 0 to 23.
        generatedDescriptor.addElement("merchantId", false);
        generatedDescriptor.addElement("email", false);
        generatedDescriptor.addElement("businessTypeId", false);
        generatedDescriptor.addElement("legalName", false);
        generatedDescriptor.addElement("registrationNumber", false);
        generatedDescriptor.addElement("mcc", false);
        generatedDescriptor.addElement("addressLine1", false);
        generatedDescriptor.addElement("city", false);
        generatedDescriptor.addElement("countryId", false);
        // From here on the true flag marks each element as optional, matching the nullable
        // children and the conditional writes in serialize.
        generatedDescriptor.addElement("vatNumber", true);
        generatedDescriptor.addElement("incorporationDate", true);
        generatedDescriptor.addElement("addressLine2", true);
        generatedDescriptor.addElement("postalCode", true);
        generatedDescriptor.addElement("state", true);
        generatedDescriptor.addElement("phone", true);
        generatedDescriptor.addElement("averageItemValue", true);
        generatedDescriptor.addElement("expectedMonthlyTurnover", true);
        generatedDescriptor.addElement("businessModelDescription", true);
        generatedDescriptor.addElement("numberOfEmployees", true);
        generatedDescriptor.addElement("numberOfTerminals", true);
        generatedDescriptor.addElement("annualTurnover", true);
        generatedDescriptor.addElement("balanceSheetTotal", true);
        generatedDescriptor.addElement("statementDescriptor", true);
        generatedDescriptor.addElement("termsVersion", true);
        // Published only after all 24 elements have been added.
        descriptor = generatedDescriptor;
    }
}
