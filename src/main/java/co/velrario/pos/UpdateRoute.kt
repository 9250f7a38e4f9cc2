package co.velrario.pos

/** Where to send the user for updates. */
enum class UpdateRoute {
    SunmiStore,
    DownloadPage,
    /**
     * A third option alongside the two update destinations.
     */
    None,
}
