/*
 * Returns the shared RefundSerializer instance as the KSerializer for PaymentStatusRefundResponse.
 */
package com.brirovio.accept.internal;

import kotlinx.serialization.KSerializer;

public final class RefundCompanion {
	public final KSerializer<PaymentStatusRefundResponse> serializer() {
		return RefundSerializer.INSTANCE;
	}
}
