/*
 * Read-only merchant queries that all follow the same sequence: log the call at INFO, run an
 * authenticated request through one of three injected gates, log any failure at ERROR together
 * with its throwable, then unwrap the outcome into the return value. availableCurrencies and
 * config share the same configuration runner, while info and onboardingStatus each use their own
 * gate. No state is kept between calls, so the queries can be made in any order.
 */
package com.brirovio.accept

import com.brirovio.accept.domain.data.MerchantConfig
import com.brirovio.accept.domain.data.MerchantInformation
import com.brirovio.accept.domain.data.OnboardingStatus
import com.brirovio.accept.internal.AcceptLog
import com.brirovio.accept.internal.AuthenticatedGate
import com.brirovio.accept.internal.AuthenticatedMerchantGate
import com.brirovio.accept.internal.AuthorizedRequestRunner
import com.brirovio.accept.internal.LogCategory
import com.brirovio.accept.internal.unwrap

/**
 * Read-only merchant queries: the merchant's information, configuration,
 * available currencies and onboarding status.
 */
public class AcceptMerchant internal constructor(
    private val getMerchantInfoUseCase: AuthenticatedGate,
    private val getMerchantConfigUseCase: AuthorizedRequestRunner,
    private val getOnboardingStatusUseCase: AuthenticatedMerchantGate,
) {
    /**
     * The merchant's information. A failure is logged before the result is unwrapped.
     */
    public suspend fun info(): MerchantInformation? {
        AcceptLog.log(AcceptLogLevel.INFO, LogCategory.PUBLIC, null) { "merchant.info() called" }
        // The error is logged inside onFailure before unwrap, so the ERROR entry is written
        // whatever unwrap then does with the failure; this is the only query whose result type is
        // nullable.
        return getMerchantInfoUseCase.requireAuthenticated()
            .onFailure { AcceptLog.log(AcceptLogLevel.ERROR, LogCategory.PUBLIC, it) { "merchant.info() failed" } }.unwrap()
    }

    /**
     * Currencies available to the merchant, taken from the merchant configuration.
     */
    public suspend fun availableCurrencies(): List<String> {
        AcceptLog.log(AcceptLogLevel.INFO, LogCategory.PUBLIC, null) { "merchant.availableCurrencies() called" }
        // This issues the same configuration request as config() and keeps only the currency list;
        // nothing is cached, so each call fetches the configuration again.
        val config = getMerchantConfigUseCase.sendIfAuthenticated()
            .onFailure { AcceptLog.log(AcceptLogLevel.ERROR, LogCategory.PUBLIC, it) { "merchant.availableCurrencies() failed" } }.unwrap()
        return config.availableCurrencies
    }

    /**
     * Full merchant configuration.
     */
    public suspend fun config(): MerchantConfig {
        AcceptLog.log(AcceptLogLevel.INFO, LogCategory.PUBLIC, null) { "merchant.config() called" }
        return getMerchantConfigUseCase.sendIfAuthenticated()
            .onFailure { AcceptLog.log(AcceptLogLevel.ERROR, LogCategory.PUBLIC, it) { "merchant.config() failed" } }.unwrap()
    }

    /**
     * The merchant's onboarding status.
     */
    public suspend fun onboardingStatus(): OnboardingStatus {
        AcceptLog.log(AcceptLogLevel.INFO, LogCategory.PUBLIC, null) { "merchant.onboardingStatus() called" }
        return getOnboardingStatusUseCase.getOnboardingStatusIfAuthenticated()
            .onFailure { AcceptLog.log(AcceptLogLevel.ERROR, LogCategory.PUBLIC, it) { "merchant.onboardingStatus() failed" } }.unwrap()
    }
}
