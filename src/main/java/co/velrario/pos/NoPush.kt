package co.velrario.pos

/** Push host for platforms without push: disabled, never grants permission and has no token. */
object NoPush : PushHost {
    override val enabled = false
    override val platform = "none"
    override val deviceName = ""
    override suspend fun askPermission() = false
    /**
     * Always null, so there is never a push token to register.
     */
    override suspend fun token(): String? = null
}
