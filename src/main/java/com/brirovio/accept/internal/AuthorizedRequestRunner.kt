package com.brirovio.accept.internal

import com.brirovio.accept.NotAuthenticated
import com.brirovio.accept.SdkState
import com.brirovio.accept.domain.data.MerchantConfig

/**
 * Gates fetches on [SdkState.Authenticated]. In any other state the fetch is short-circuited with
 * [NotAuthenticated] instead of issuing the request; otherwise it is delegated to the repository.
 */
internal class AuthorizedRequestRunner(
    private val requestSender: MerchantRepository,
    private val stateHolder: SessionStore,
) {
    /**
     * State is read once per call; a later state change does not stop a fetch already started.
     */
    suspend fun sendIfAuthenticated(): Result<MerchantConfig> =
        if (stateHolder.state.value is SdkState.Authenticated) {
            requestSender.fetchMerchantConfig()
        } else {
            // Fails without sending any request.
            Result.failure(NotAuthenticated)
        }
}
