/*
 * Invoking it fetches the onboarding profile through the owner client's onboarding API.
 */
package com.brirovio.accept.internal

internal class OutcomeLambda(
    private val owner: JobHolder,
) {
    suspend operator fun invoke() =
        owner.client.onboardingApi.getOnboardingProfile()
  }
