package co.velrario.pos

/**
 * The terminal's Charge button action, bound to [PosViewModel.createOrder].
 */
fun createOrderAction(viewModel: PosViewModel): () -> Unit = viewModel::createOrder
