package co.velrario.pos

/**
 * The printer a print job is routed to is one of the printers of the print setup.
 */
typealias HostPrinterDto = SetupPrinterDto
