package co.velrario.pos.data

/**
 * The order PDF goes out by mail with the same body as the receipt mail: the recipient only.
 */
typealias EmailOrderPdfInput = EmailReceiptInput
