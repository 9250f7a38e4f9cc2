/*
 * Turns the config returned by client.fetchWithRetry into an SdkConfig that holds only
 * SwitchioShift4 minimum amounts, each copied as its currency's name plus amount. A failed fetch
 * stays the same failure, since map changes only a success; if no entry matches, minimumAmounts is
 * empty.
 */
package com.brirovio.accept.internal

import com.brirovio.accept.domain.data.MinimumAmount
import com.brirovio.accept.domain.data.SdkConfig

internal class SdkConfigLoader2(private val client: SuspendCaller) {
    /**
     * Fetches the current backend minimum amounts for the SwitchioShift4 payment processor.
     */
    suspend fun loadConfig(): Result<SdkConfig> =
        client.fetchWithRetry()
            .map { config ->
                SdkConfig(
                    minimumAmounts = config.minimumAmounts
                        .filter { it.paymentProcessor == PaymentProcessor.SwitchioShift4 }
                        .map { minimumAmount ->
                            MinimumAmount(
                                currency = minimumAmount.currency.name,
                                amount = minimumAmount.amount,
                            )
                        },
                )
            }
}
