package co.velrario.pos

/**
 * Fetches the latest published app version.
 */
val latestAppFetch: suspend () -> LatestApp? = { fetchLatestApp() }
