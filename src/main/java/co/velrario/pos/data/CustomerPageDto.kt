package co.velrario.pos.data

import kotlinx.serialization.Serializable

/**
 * Paged customer list response.
 */
@Serializable
data class CustomerPageDto(
    val items: List<CustomerDto> = emptyList(),
    val total: Int = 0,
)
