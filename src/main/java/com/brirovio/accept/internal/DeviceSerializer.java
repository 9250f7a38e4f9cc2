/*
 * Converts SdkAuthInitRequest to and from kotlinx.serialization formats as a structure of three
 * elements: deviceId, brand and model. The single INSTANCE shares one static descriptor, which is
 * built in the static block and used by serialize, deserialize and getDescriptor alike. deviceId
 * goes through the first lazy serializer held by SdkAuthInitRequest, while brand and model use the
 * nullable string serializer. deserialize records which elements arrived in a bit mask and passes
 * it, with the values, to the SdkAuthInitRequest constructor.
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

public final class DeviceSerializer implements GeneratedSerializer {
	public static final DeviceSerializer INSTANCE = new DeviceSerializer();

	@Override
	public final KSerializer[] childSerializers() {
		// Array order matches the descriptor's element indices 0 to 2; the device ID serializer is
		// taken from the lazy array on each call, and brand and model are wrapped as nullable.
		return new KSerializer[]{(KSerializer) SdkAuthInitRequest.childSerializers[0].getValue(), BuiltinSerializersKt.getNullable(StringSerializer.INSTANCE), BuiltinSerializersKt.getNullable(StringSerializer.INSTANCE)};
	}

	@Override
	public final Object deserialize(Decoder decoder) {
		SerialDescriptor serialDescriptor = descriptor;
		CompositeDecoder beginStructure = decoder.beginStructure(serialDescriptor);
		Lazy[] lazyArr = SdkAuthInitRequest.childSerializers;
		UUID uuid = null;
		boolean decoding = true;
		String brand = null;
		// bit mask of the elements that were read
		int i = 0;
		String model = null;
		// When the decoder promises every element in index order, all three are read directly and
		// the mask becomes 7, which is 1|2|4 with one bit per element.
		if (beginStructure.decodeSequentially()) {
			uuid = (UUID) beginStructure.decodeSerializableElement(serialDescriptor, 0, (DeserializationStrategy) lazyArr[0].getValue(), null);
			brand = (String) beginStructure.decodeNullableSerializableElement(serialDescriptor, 1, StringSerializer.INSTANCE, null);
			model = (String) beginStructure.decodeNullableSerializableElement(serialDescriptor, 2, StringSerializer.INSTANCE, null);
			i = 7;
		} else {
			// Otherwise indices arrive in any order until -1 ends the structure, and each read
			// sets its own bit, so input carrying only deviceId and model leaves the mask at 1|4 =
			// 5; any index outside 0 to 2 throws UnknownFieldException.
			while (decoding) {
				int decodeElementIndex = beginStructure.decodeElementIndex(serialDescriptor);
				if (decodeElementIndex != -1) {
					if (decodeElementIndex != 0) {
						if (decodeElementIndex != 1) {
							if (decodeElementIndex != 2) {
								throw new UnknownFieldException(decodeElementIndex);
							}
							// The value read so far is passed as the previous value, so a repeated
							// key gives the decoder the earlier result.
							model = (String) beginStructure.decodeNullableSerializableElement(serialDescriptor, 2, StringSerializer.INSTANCE, model);
							i |= 4;
						} else {
							brand = (String) beginStructure.decodeNullableSerializableElement(serialDescriptor, 1, StringSerializer.INSTANCE, brand);
							i |= 2;
						}
					} else {
						uuid = (UUID) beginStructure.decodeSerializableElement(serialDescriptor, 0, (DeserializationStrategy) lazyArr[0].getValue(), uuid);
						i |= 1;
					}
				} else {
					decoding = false;
				}
			}
		}
		beginStructure.endStructure(serialDescriptor);
		// Elements absent from the input stay null here, and the mask is passed alongside them.
		return new SdkAuthInitRequest(i, uuid, brand, model);
	}

	@Override
	public final SerialDescriptor getDescriptor() {
		return descriptor;
	}

	@Override
	public final void serialize(Encoder encoder, Object obj) {
		SdkAuthInitRequest sdkAuthInitRequest = (SdkAuthInitRequest) obj;
		SerialDescriptor serialDescriptor = descriptor;
		CompositeEncoder beginStructure = encoder.beginStructure(serialDescriptor);
		// deviceId is always written; brand and model are written only when non-null or when the
		// format asks for defaults to be encoded, so a null brand is normally left out.
		beginStructure.encodeSerializableElement(serialDescriptor, 0, (SerializationStrategy) SdkAuthInitRequest.childSerializers[0].getValue(), sdkAuthInitRequest.deviceId);
		if (beginStructure.shouldEncodeElementDefault(serialDescriptor, 1) || sdkAuthInitRequest.brand != null) {
			beginStructure.encodeNullableSerializableElement(serialDescriptor, 1, StringSerializer.INSTANCE, sdkAuthInitRequest.brand);
		}
		if (beginStructure.shouldEncodeElementDefault(serialDescriptor, 2) || sdkAuthInitRequest.model != null) {
			beginStructure.encodeNullableSerializableElement(serialDescriptor, 2, StringSerializer.INSTANCE, sdkAuthInitRequest.model);
		}
		beginStructure.endStructure(serialDescriptor);
	}

	static {
		// The element names and optional flags must keep the same order as the indices used in
		// serialize and deserialize; only brand and model are marked optional.
		PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = new PluginGeneratedSerialDescriptor("tc7b1ddea05e1", INSTANCE, 3);
		pluginGeneratedSerialDescriptor.addElement("deviceId", false);
		pluginGeneratedSerialDescriptor.addElement("brand", true);
		pluginGeneratedSerialDescriptor.addElement("model", true);
		descriptor = pluginGeneratedSerialDescriptor;
	}

	/**
	 * Assigned once in the static block, which runs after INSTANCE is created because static
	 * initializers run in textual order.
	 */
	private static final SerialDescriptor descriptor;
}
