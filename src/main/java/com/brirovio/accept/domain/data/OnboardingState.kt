/*
 * Public onboarding states a merchant's payment method can be in.
 */
package com.brirovio.accept.domain.data

/** The merchant's onboarding state. */
public enum class OnboardingState {
    /**
     * ActionDto.toOnboardingState matches these by name, so a renamed constant maps to null.
     */
    NOT_STARTED, PENDING, ACTIVE, ATTENTION_NEEDED, ACTION_REQUIRED, BLOCKED,
    WAITING_FOR_KYB, WAITING_FOR_STAKEHOLDERS, PENDING_ACQUIRER_APPROVAL,
}
