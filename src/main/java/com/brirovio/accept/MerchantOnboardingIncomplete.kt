package com.brirovio.accept

import com.brirovio.accept.domain.data.OnboardingState

/**
 * The merchant's onboarding is incomplete, so the account is not ready to accept payments.
 *
 * @property state The onboarding state that was reported.
 */
public data class MerchantOnboardingIncomplete(val state: OnboardingState) :
    AcceptException("merchant onboarding incomplete, not ready to accept payments: $state")
