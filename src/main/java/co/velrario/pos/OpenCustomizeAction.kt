package co.velrario.pos

/** Mở màn tuỳ chỉnh. */
private class OpenCustomizeAction(private val receiver: PosViewModel) : SlotAction() {
    /**
     * Only forwards to the view model and holds no state of its own.
     */
    override fun invoke() { receiver.openCustomize() }
}
