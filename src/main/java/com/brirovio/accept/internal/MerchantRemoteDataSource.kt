package com.brirovio.accept.internal

/** The merchant's onboarding profile and status, read from the backend with the session token. */
internal class MerchantRemoteDataSource(private val http: HttpServiceHolder) {
    suspend fun loadPayments(): Result<SdkOnboardingProfileGetResponse> =
        BackendCaller.executeCall { http.authorizedSdkApi().getOnboardingProfile() }

    suspend fun loadStatus(): Result<SdkOnboardingStatusGetResponse> =
        BackendCaller.executeCall { http.authorizedSdkApi().getOnboardingStatus() }
}
