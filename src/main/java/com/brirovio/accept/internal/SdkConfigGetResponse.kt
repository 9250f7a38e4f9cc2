package com.brirovio.accept.internal

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** SDK configuration response holding the minimum amounts. */
@Serializable
@SerialName("t019d5b63afee")
internal data class SdkConfigGetResponse(
    val minimumAmounts: List<SdkMinimumAmountItem>
)
