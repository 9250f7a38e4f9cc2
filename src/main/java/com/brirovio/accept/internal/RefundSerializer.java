/*
 * Converts PaymentStatusRefundResponse to and from kotlinx.serialization formats as a structure of
 * ten elements, described by one static descriptor. Elements 0, 2, 4, 6 and 7 (refund ID, status,
 * both currencies and refund reason) go through lazily resolved serializers kept in
 * PaymentStatusRefundResponse.lazySerializers. The token, both amounts and createdAt are plain
 * strings, and processedAt is a nullable string. deserialize fills local variables and a presence
 * bit mask and hands both to the PaymentStatusRefundResponse constructor, while serialize writes
 * the fields back in index order.
 */
package com.brirovio.accept.internal;

import java.util.UUID;

import kotlin.Lazy;

import kotlinx.serialization.DeserializationStrategy;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.SerializationStrategy;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.builtins.BuiltinSerializersKt;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.StringSerializer;

public final class RefundSerializer implements GeneratedSerializer {
	public static final RefundSerializer INSTANCE = new RefundSerializer();

	@Override
	public final KSerializer[] childSerializers() {
		Lazy[] lazyArr = PaymentStatusRefundResponse.lazySerializers;
		// Array position equals element index, so lazySerializers is read only at 0, 2, 4, 6 and
		// 7; the string slots use StringSerializer directly, and only index 9 is wrapped as
		// nullable.
		return new KSerializer[]{(KSerializer) lazyArr[0].getValue(), StringSerializer.INSTANCE, (KSerializer) lazyArr[2].getValue(), StringSerializer.INSTANCE, (KSerializer) lazyArr[4].getValue(), StringSerializer.INSTANCE, (KSerializer) lazyArr[6].getValue(), (KSerializer) lazyArr[7].getValue(), StringSerializer.INSTANCE, BuiltinSerializersKt.getNullable(StringSerializer.INSTANCE)};
	}

	@Override
	public final Object deserialize(Decoder decoder) {
		SerialDescriptor serialDescriptor = descriptor;
		CompositeDecoder beginStructure = decoder.beginStructure(serialDescriptor);
		Lazy[] lazyArr = PaymentStatusRefundResponse.lazySerializers;
		UUID uuid = null;
		boolean decoding = true;
		// bit mask of the elements that were read
		int i = 0;
		PaymentStatus2 paymentStatus = null;
		Currency requestedCurrency = null;
		Currency settlementCurrency = null;
		RefundReason2 refundReason = null;
		String refundToken = null;
		String requestedAmount = null;
		String settlementAmount = null;
		String createdAt = null;
		String processedAt = null;
		// Sequential decoding reads all ten elements in index order and sets the mask to 1023,
		// which is 2^10 - 1 with one bit per element.
		if (beginStructure.decodeSequentially()) {
			uuid = (UUID) beginStructure.decodeSerializableElement(serialDescriptor, 0, (DeserializationStrategy) lazyArr[0].getValue(), null);
			refundToken = beginStructure.decodeStringElement(serialDescriptor, 1);
			paymentStatus = (PaymentStatus2) beginStructure.decodeSerializableElement(serialDescriptor, 2, (DeserializationStrategy) lazyArr[2].getValue(), null);
			requestedAmount = beginStructure.decodeStringElement(serialDescriptor, 3);
			requestedCurrency = (Currency) beginStructure.decodeSerializableElement(serialDescriptor, 4, (DeserializationStrategy) lazyArr[4].getValue(), null);
			settlementAmount = beginStructure.decodeStringElement(serialDescriptor, 5);
			settlementCurrency = (Currency) beginStructure.decodeSerializableElement(serialDescriptor, 6, (DeserializationStrategy) lazyArr[6].getValue(), null);
			refundReason = (RefundReason2) beginStructure.decodeSerializableElement(serialDescriptor, 7, (DeserializationStrategy) lazyArr[7].getValue(), null);
			createdAt = beginStructure.decodeStringElement(serialDescriptor, 8);
			processedAt = (String) beginStructure.decodeNullableSerializableElement(serialDescriptor, 9, StringSerializer.INSTANCE, null);
			i = 1023;
		} else {
			// Here each index sets bit 1 << index, so a payload holding only refundId, refundToken
			// and createdAt yields 1 | 2 | 256 = 259; -1 ends the loop, and any index above 9
			// throws UnknownFieldException.
			while (decoding) {
				int decodeElementIndex = beginStructure.decodeElementIndex(serialDescriptor);
				switch (decodeElementIndex) {
					case -1:
						decoding = false;
						break;
					case 0:
						uuid = (UUID) beginStructure.decodeSerializableElement(serialDescriptor, 0, (DeserializationStrategy) lazyArr[0].getValue(), uuid);
						i |= 1;
						break;
					case 1:
						// String elements are read without a previous value, so a repeated key
						// simply replaces the earlier string.
						refundToken = beginStructure.decodeStringElement(serialDescriptor, 1);
						i |= 2;
						break;
					case 2:
						paymentStatus = (PaymentStatus2) beginStructure.decodeSerializableElement(serialDescriptor, 2, (DeserializationStrategy) lazyArr[2].getValue(), paymentStatus);
						i |= 4;
						break;
					case 3:
						requestedAmount = beginStructure.decodeStringElement(serialDescriptor, 3);
						i |= 8;
						break;
					case 4:
						requestedCurrency = (Currency) beginStructure.decodeSerializableElement(serialDescriptor, 4, (DeserializationStrategy) lazyArr[4].getValue(), requestedCurrency);
						i |= 16;
						break;
					case 5:
						settlementAmount = beginStructure.decodeStringElement(serialDescriptor, 5);
						i |= 32;
						break;
					case 6:
						settlementCurrency = (Currency) beginStructure.decodeSerializableElement(serialDescriptor, 6, (DeserializationStrategy) lazyArr[6].getValue(), settlementCurrency);
						i |= 64;
						break;
					case 7:
						refundReason = (RefundReason2) beginStructure.decodeSerializableElement(serialDescriptor, 7, (DeserializationStrategy) lazyArr[7].getValue(), refundReason);
						i |= 128;
						break;
					case 8:
						createdAt = beginStructure.decodeStringElement(serialDescriptor, 8);
						i |= 256;
						break;
					case 9:
						processedAt = (String) beginStructure.decodeNullableSerializableElement(serialDescriptor, 9, StringSerializer.INSTANCE, processedAt);
						i |= 512;
						break;
					default:
						throw new UnknownFieldException(decodeElementIndex);
				}
			}
		}
		beginStructure.endStructure(serialDescriptor);
		// After the mask, the arguments follow element index order 0 to 9, and any element not
		// read stays null.
		return new PaymentStatusRefundResponse(i, uuid, refundToken, paymentStatus, requestedAmount, requestedCurrency, settlementAmount, settlementCurrency, refundReason, createdAt, processedAt);
	}

	@Override
	public final SerialDescriptor getDescriptor() {
		return descriptor;
	}

	@Override
	public final void serialize(Encoder encoder, Object obj) {
		PaymentStatusRefundResponse paymentStatusRefundResponse = (PaymentStatusRefundResponse) obj;
		SerialDescriptor serialDescriptor = descriptor;
		CompositeEncoder beginStructure = encoder.beginStructure(serialDescriptor);
		Lazy[] lazyArr = PaymentStatusRefundResponse.lazySerializers;
		// Elements 0 to 8 are written unconditionally in index order, using the same Lazy array as
		// deserialize so that each serializer stays paired with its index.
		beginStructure.encodeSerializableElement(serialDescriptor, 0, (SerializationStrategy) lazyArr[0].getValue(), paymentStatusRefundResponse.refundId);
		beginStructure.encodeStringElement(serialDescriptor, 1, paymentStatusRefundResponse.refundToken);
		beginStructure.encodeSerializableElement(serialDescriptor, 2, (SerializationStrategy) lazyArr[2].getValue(), paymentStatusRefundResponse.statusId);
		beginStructure.encodeStringElement(serialDescriptor, 3, paymentStatusRefundResponse.requestedAmount);
		beginStructure.encodeSerializableElement(serialDescriptor, 4, (SerializationStrategy) lazyArr[4].getValue(), paymentStatusRefundResponse.requestedCurrency);
		beginStructure.encodeStringElement(serialDescriptor, 5, paymentStatusRefundResponse.settlementAmount);
		beginStructure.encodeSerializableElement(serialDescriptor, 6, (SerializationStrategy) lazyArr[6].getValue(), paymentStatusRefundResponse.settlementCurrency);
		beginStructure.encodeSerializableElement(serialDescriptor, 7, (SerializationStrategy) lazyArr[7].getValue(), paymentStatusRefundResponse.refundReason);
		beginStructure.encodeStringElement(serialDescriptor, 8, paymentStatusRefundResponse.createdAt);
		// processedAt is skipped when null unless the format encodes defaults, which matches its
		// optional flag in the descriptor.
		if (beginStructure.shouldEncodeElementDefault(serialDescriptor, 9) || paymentStatusRefundResponse.processedAt != null) {
			beginStructure.encodeNullableSerializableElement(serialDescriptor, 9, StringSerializer.INSTANCE, paymentStatusRefundResponse.processedAt);
		}
		beginStructure.endStructure(serialDescriptor);
	}

	static {
		// The count of 10 and the order of the addElement calls fix the indices that the rest of
		// the class relies on. The wire keys are these strings, so requestedCurrency is written as
		// requestedCurrencyId and the status as statusId, and only processedAt is marked optional.
		PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = new PluginGeneratedSerialDescriptor("t13f5911fd5f8", INSTANCE, 10);
		pluginGeneratedSerialDescriptor.addElement("refundId", false);
		pluginGeneratedSerialDescriptor.addElement("refundToken", false);
		pluginGeneratedSerialDescriptor.addElement("statusId", false);
		pluginGeneratedSerialDescriptor.addElement("requestedAmount", false);
		pluginGeneratedSerialDescriptor.addElement("requestedCurrencyId", false);
		pluginGeneratedSerialDescriptor.addElement("settlementAmount", false);
		pluginGeneratedSerialDescriptor.addElement("settlementCurrencyId", false);
		pluginGeneratedSerialDescriptor.addElement("refundReasonId", false);
		pluginGeneratedSerialDescriptor.addElement("createdAt", false);
		pluginGeneratedSerialDescriptor.addElement("processedAt", true);
		descriptor = pluginGeneratedSerialDescriptor;
	}

	/**
	 * Assigned once in the static block, after INSTANCE exists, and shared by every call on the
	 * singleton.
	 */
	private static final SerialDescriptor descriptor;
}
