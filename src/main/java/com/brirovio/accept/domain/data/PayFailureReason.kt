package com.brirovio.accept.domain.data

/** Why a payment ended as PayResult.Failed. */
public enum class PayFailureReason {
    INVALID_INTENT, NOT_ACTIVATED, TERMINAL_INIT_FAILED, PAYMENT_SETUP_FAILED, PLUGIN_UNAVAILABLE, UNKNOWN,
}
