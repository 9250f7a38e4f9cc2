package com.brirovio.accept

/** Why a terminal activation failed. */
public enum class ActivateTerminalFailureReason {
    INVALID_INTENT, HANDOVER_FAILED, CONFIRM_FAILED, MERCHANT_NOT_ONBOARDED, UNKNOWN,
}
