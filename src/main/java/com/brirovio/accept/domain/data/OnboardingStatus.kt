/*
 * Reports onboarding as either needing action in a given state or ready for payments.
 */
package com.brirovio.accept.domain.data

public sealed interface OnboardingStatus {
    public data class RequiresAction(public val state: OnboardingState) : OnboardingStatus
    public data object ReadyForPayments : OnboardingStatus
}
