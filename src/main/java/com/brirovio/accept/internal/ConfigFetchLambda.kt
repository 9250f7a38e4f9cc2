/*
 * Fetches config by calling the owner's source sdkDataApi().fetchConfig() when invoked.
 */
package com.brirovio.accept.internal

internal class ConfigFetchLambda(
    private val owner: SessionRetrier
) {

    suspend operator fun invoke() = owner.source.sdkDataApi().fetchConfig()
}
