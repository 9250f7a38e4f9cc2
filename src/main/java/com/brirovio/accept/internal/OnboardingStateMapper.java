/*
 * Maps each ActionDto constant to an OnboardingState by its ordinal position, so reordering or
 * inserting ActionDto constants changes the mapping without any error.
 */
package com.brirovio.accept.internal;

import com.brirovio.accept.domain.data.OnboardingState;

import kotlin.NoWhenBranchMatchedException;

public abstract class OnboardingStateMapper {
    public static final OnboardingState toOnboardingState(ActionDto status) {
        // A null status throws NullPointerException when ordinal() is called on it.
        switch (status.ordinal()) {
            case 0:
                return OnboardingState.NOT_STARTED;
            case 1:
                return OnboardingState.PENDING;
            case 2:
                return OnboardingState.ACTIVE;
            case 3:
                return OnboardingState.ATTENTION_NEEDED;
            case 4:
                return OnboardingState.ACTION_REQUIRED;
            case 5:
                return OnboardingState.BLOCKED;
            case 6:
                return OnboardingState.WAITING_FOR_KYB;
            case 7:
                return OnboardingState.WAITING_FOR_STAKEHOLDERS;
            case 8:
                return OnboardingState.PENDING_ACQUIRER_APPROVAL;
            // The constant at ordinal 9 has no state; it throws UnknownBackendValueException
            // naming PaymentMethodOnboardingStatus instead of returning a state.
            case 9:
                throw new UnknownBackendValueException("PaymentMethodOnboardingStatus");
            // Reached only for an ordinal above 9.
            default:
                throw new NoWhenBranchMatchedException();
        }
    }
}
