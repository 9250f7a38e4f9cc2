package co.velrario.pos.data

import co.velrario.pos.TicketAddressDto

/**
 * A delivery order's address has the lines the kitchen ticket prints: line1, line2, city and zip.
 */
typealias OrderAddressDto = TicketAddressDto
