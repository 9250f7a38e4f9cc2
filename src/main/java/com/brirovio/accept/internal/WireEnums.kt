package com.brirovio.accept.internal

import com.brirovio.accept.domain.data.OnboardingState

/*
 * The backend's integer-coded enums. The codes travel on the wire (see the serializers registered
 * in HttpServiceHolder); a code with no constant decodes to unknown_default_open_api.
 */

enum class Currency(val code: Int) {
    EUR(1), CZK(2), USD(3), unknown_default_open_api(-1);

    companion object {
        /** The currencies a payment may be made in. */
        val all: List<Currency> = entries - unknown_default_open_api
    }
}

enum class PaymentMethod(val code: Int) { Card(1), unknown_default_open_api(-1) }

enum class PaymentProcessor(val value: Int) { SwitchioShift4(1), unknown_default_open_api(-1) }

enum class RefundReasonCode(val code: Int) {
    CustomerRequest(1), Duplicate(2), Fraudulent(3), ExpiredCharge(4), unknown_default_open_api(-1),
}

/** Payment status; PaymentStateMapper maps it by ordinal, so the order is that of PaymentState. */
enum class PaymentStatus(val code: Int) {
    PENDING(1), SUCCESS(2), CANCELLED(3), REFUNDED(4), FAILED(5), ACTION_NEEDED(6), unknown_default_open_api(-1);

    companion object {
        val all: List<PaymentStatus> = entries.toList()
    }
}

typealias PaymentStatus2 = PaymentStatus

/** Business type of the merchant; MerchantInformationMapper maps it by ordinal onto BusinessType. */
enum class ApiStatus(val value: Int) {
    INDIVIDUAL(1), COMPANY(2), NONPROFIT_ORGANIZATION(3), GOVERNMENT_ENTITY(4), PARTNERSHIP(5), unknown_default_open_api(-1),
}

enum class Country(val value: Int) { unknown_default_open_api(-1) }

/** Onboarding status of one payment method. */
enum class ActionDto(val value: Int) {
    NOT_STARTED(1), PENDING(2), ACTIVE(3), ATTENTION_NEEDED(4), ACTION_REQUIRED(5), BLOCKED(6),
    WAITING_FOR_KYB(7), WAITING_FOR_STAKEHOLDERS(8), PENDING_ACQUIRER_APPROVAL(9), unknown_default_open_api(-1);

    /** The public state of the same name; null for a value the SDK does not know. */
    fun toOnboardingState(): OnboardingState? = OnboardingState.entries.firstOrNull { it.name == name }
}

/** Why a payment method is not onboarded. */
enum class IntCodeEnum(val code: Int) { unknown_default_open_api(-1) }
