/*
 * Serializable response carrying a location UUID, decoded through a contextual serializer, and an
 * optional Stripe location id that defaults to null.
 */
package com.brirovio.accept.internal

import java.util.UUID
import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("t21a7ff3b6f95")
data class LocationGetResponse(
    @Contextual val locationId: UUID,
    val stripeLocationId: String? = null
) {
    override fun toString(): String =
        "SdkLocationGetResponse(locationId=$locationId, stripeLocationId=$stripeLocationId)"
}
