/*
 * Prepares a payment for launch by running ordered prechecks and then the location and
 * payment-creation calls, stopping at the first failure. Every step throws inside runCatching, so
 * each error reaches the caller as a failed Result and no later step runs. The Authenticated
 * check, plugin status, migration, amount and timeout checks all run before any location or
 * payment call. Payment creation needs a location id, which is looked up from device coordinates
 * first. The result bundles the built Intent with the payment token.
 */
package com.brirovio.accept.internal

import com.brirovio.accept.AmountBelowMinimum
import com.brirovio.accept.CurrencyNotAvailableForMerchant
import com.brirovio.accept.LocationUnavailable
import com.brirovio.accept.NotAuthenticated
import com.brirovio.accept.PluginNotReadyForPayments
import com.brirovio.accept.SdkState
import com.brirovio.accept.TransactionTimeoutOutOfRange
import com.brirovio.accept.domain.data.CustomerFacingFlipConfig
import com.brirovio.accept.domain.data.NfcPositionConfig
import com.brirovio.accept.domain.data.PaymentReceiptConfig
import com.brirovio.accept.domain.data.PluginStatus
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

/**
 * Runs the pre-launch steps of a transaction: state check, plugin-status
 * precheck, amount validation, timeout range check, and the
 * currency-convert + create-payment chain.
 */
internal class PaymentCoordinator(
    private val sdkState: SdkStateHolder,
    private val configSource: SdkConfigRepository,
    private val limitChecker: SdkConfigLoader,
    private val pluginStatusProvider: PluginStatusFetcher,
    private val locationProvider: LocationFetcher,
    private val paymentGateway: PaymentRepository,
    private val merchantContext: StringHolder,
    private val receiptIntentFactory: ExternalIntentLauncher,
    private val paymentPreparer: DeviceMigrator,
) {
    /**
     * Runs the full pre-launch chain and returns a [PreparedPay]
     * containing the Intent the caller should fire and the payment
     * token, or a failure carrying the first error raised.
     *
     * `onCreated` fires after convert-currency + create-payment
     * succeed and before the receipt Intent is built.
     */
    suspend fun startTransaction(
        amount: Long,
        currency: String,
        reference: String?,
        receiptConfig: PaymentReceiptConfig,
        nfcConfig: NfcPositionConfig,
        metadata: Map<String, String>?,
        tipAmount: Long?,
        timeout: Duration?,
        customerFacingFlipConfig: CustomerFacingFlipConfig,
        onCreated: (paymentToken: String, receiptLink: String?) -> Unit,
    ): Result<PreparedPay> = runCatching {
        // Reads the current state value once, so any state other than Authenticated, including
        // Initialized, fails here.
        if (sdkState.mutableState.value !is SdkState.Authenticated) {
            throw NotAuthenticated
        }

        // getOrThrow turns a failed fetch into the thrown error, so the fetch error is reported
        // rather than PluginNotReadyForPayments.
        val pluginStatus = pluginStatusProvider.fetchPluginStatus().getOrThrow()
        if (pluginStatus != PluginStatus.ReadyForPayments) {
            throw PluginNotReadyForPayments(pluginStatus)
        }

        paymentPreparer.migrate().getOrThrow()

        // Can call limitChecker.loadConfig() when the cached minimum is missing or not met.
        validateAmount(amount, currency)

        // A null timeout skips the check; otherwise both ends are inclusive, so 0s and 120s pass
        // while 121s fails.
        if (timeout != null && (timeout < Duration.ZERO || timeout > DEFAULT_TRANSACTION_TIMEOUT)) {
            throw TransactionTimeoutOutOfRange(timeout)
        }

        // The same coordinates are used for the location-id lookup and for createPayment.
        val coords = locationProvider.getLocation() ?: throw LocationUnavailable
        val locationId = paymentGateway.fetchLocationId(
            coords.latitude,
            coords.longitude,
        ).getOrThrow()
        val paymentResponse = paymentGateway.createPayment(
            amount,
            currency,
            locationId,
            coords.latitude,
            coords.longitude,
            reference,
        ).getOrThrow()

        // Runs before the Intent is built, so a payment may already exist when a later step fails;
        // an exception thrown from the callback also becomes the failure.
        onCreated(paymentResponse.paymentToken, paymentResponse.receiptUrl)

        val merchantContextJson = merchantContext.value
        // merchantId stays null when there is no merchant context or the token parse returns null.
        val merchantId = merchantContextJson?.let { TokenParser.parseToken(it)?.merchantId }
        val intent = receiptIntentFactory.buildPaymentIntent(
            packageId = sdkState.currentEnvironment.pluginPackage,
            paymentId = paymentResponse.paymentId.toString(),
            paymentToken = paymentResponse.paymentToken,
            amount = amount,
            tipAmount = tipAmount,
            currency = currency,
            merchantId = merchantId,
            receiptConfig = receiptConfig,
            nfcConfig = nfcConfig,
            metadata = metadata.orEmpty(),
            transactionTimeout = timeout,
            customerFacingFlip = customerFacingFlipConfig,
        )
        PreparedPay(intent, paymentResponse.paymentToken)
    }

    /**
     * Checks the amount against the currency's minimum, reloading the
     * config once when the cached minimum is missing or not met.
     */
    @Throws(AmountBelowMinimum::class, CurrencyNotAvailableForMerchant::class)
    private suspend fun validateAmount(amount: Long, currency: String) {
        val minimal = getMinimumAmount(currency)
        // Fast path: a cached minimum of 100 with amount 150 returns here without reloading.
        if (minimal != null && amount >= minimal) return

        // With amount 50 and a cached minimum of 100, execution reaches here; if the minimum read
        // again is still 100, AmountBelowMinimum(100) is thrown.
        limitChecker.loadConfig()
        val refreshed = getMinimumAmount(currency)
        if (refreshed == null) {
            throw CurrencyNotAvailableForMerchant(currency)
        }
        if (amount < refreshed) {
            throw AmountBelowMinimum(
                minimum = refreshed,
                currency = currency,
            )
        }
    }

    private suspend fun getMinimumAmount(currency: String): Long? {
        // A failed config load is treated the same as an absent currency.
        val cached = configSource.loadConfig().getOrNull() ?: return null
        // Currency codes match ignoring case, and the first matching entry wins.
        return cached.minimumAmounts?.firstOrNull { it.currency.equals(currency, ignoreCase = true) }?.amount
    }

    companion object {
        private val DEFAULT_TRANSACTION_TIMEOUT = 120.seconds
    }
}
