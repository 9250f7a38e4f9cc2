/*
 * Sends the stored migrate request through the repository's authorized SDK API when invoked.
 */
package com.brirovio.accept.internal

internal class SubmitRequestLambda(
    private val owner: RequestRunner,
    private val request: SdkDeviceMigrateRequest,
) {

    suspend operator fun invoke() = owner.repository.authorizedSdkApi().migrateDevice(request)
}
