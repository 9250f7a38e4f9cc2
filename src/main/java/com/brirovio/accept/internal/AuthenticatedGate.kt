/*
 * Lets the merchant link be fetched only while the session state is Authenticated; any other state
 * returns a NotAuthenticated failure without calling the repository.
 */
package com.brirovio.accept.internal

import com.brirovio.accept.NotAuthenticated
import com.brirovio.accept.SdkState
import com.brirovio.accept.domain.data.MerchantInformation

internal class AuthenticatedGate(
    private val owner: MerchantRepository,
    private val state: SessionStore,
) {
    suspend fun requireAuthenticated(): Result<MerchantInformation?> =
        when (state.state.value) {
            is SdkState.Authenticated -> owner.fetchMerchantLink()
            else -> Result.failure(NotAuthenticated)
        }
}
