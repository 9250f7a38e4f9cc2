package com.brirovio.accept.domain.data

/** State of a payment as the backend reports it. */
public enum class PaymentState { PENDING, SUCCESS, CANCELLED, REFUNDED, FAILED, ACTION_NEEDED }
