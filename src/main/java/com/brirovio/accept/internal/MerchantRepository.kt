package com.brirovio.accept.internal

import com.brirovio.accept.domain.data.MerchantConfig
import com.brirovio.accept.domain.data.MerchantInformation
import com.brirovio.accept.domain.data.OnboardingState
import com.brirovio.accept.domain.data.OnboardingStatus

/**
 * Merchant config, link and onboarding, remapped into the public
 * [MerchantInformation], [MerchantConfig] and [OnboardingStatus] shapes.
 */
internal class MerchantRepository(
    private val remote: MerchantRemoteDataSource,
    private val local: SessionRetrier,
) {

    /**
     * Maps the terminal loaded by [SessionRetrier.withRetry] into a
     * [MerchantConfig] of its available currencies and transaction currency.
     */
    suspend fun fetchMerchantConfig(): Result<MerchantConfig> =
        local.withRetry().map { terminal ->
            MerchantConfig(
                availableCurrencies = terminal.availableCurrencies.map { it.name },
                currency = terminal.currency?.name,
            )
        }

    /**
     * A response without data succeeds with null rather than failing. An exception thrown while
     * mapping becomes a failure through mapCatching.
     */
    suspend fun fetchMerchantLink(): Result<MerchantInformation?> =
        remote.loadPayments().mapCatching { response ->
            response.data?.let(MerchantInformationMapper::toMerchantInformation)
        }

    suspend fun fetchOnboardingStatus(): Result<OnboardingStatus> =
        remote.loadStatus().mapCatching { response ->
            val methods = response.paymentMethods
            // Only the first SwitchioShift4 entry counts. Later duplicates and entries for other
            // processors never change the result.
            val shift = methods.firstOrNull { it.processor == PaymentProcessor.SwitchioShift4 }
            // ready must be exactly true. Both null and false fall through to RequiresAction.
            if (shift?.ready == true) {
                OnboardingStatus.ReadyForPayments
            } else {
                // A missing SwitchioShift4 entry, a missing status, or a status that
                // toOnboardingState can't map all fall back to NOT_STARTED.
                OnboardingStatus.RequiresAction(
                    shift?.status?.toOnboardingState() ?: OnboardingState.NOT_STARTED
                )
            }
        }
}
