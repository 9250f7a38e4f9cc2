/*
 * Calling an instance fetches the stored key's payment status through the owner's status
 * repository.
 */
package com.brirovio.accept.internal

internal class FetchLambda(
    private val owner: AsyncRequestRunner,
    private val key: String
) {
    suspend operator fun invoke() =
        owner.services.statusRepository().getPaymentStatus(key)
}
