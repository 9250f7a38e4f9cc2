package com.brirovio.accept.internal

import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** One minimum amount of GET /sdk/config (the wire names of SdkConfigMinimumAmount). */
@Serializable
@SerialName("t50c4d1407d8b")
internal data class SdkMinimumAmountItem(
    @Contextual val paymentProcessor: PaymentProcessor,
    @Contextual val currency: Currency,
    val amount: Long,
)
