package co.velrario.pos

import io.ktor.client.HttpClient
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.request.request
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpMethod
import io.ktor.http.isSuccess
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.serialization.json.Json

/**
 * In-app update check for the POS.
 *
 * The app fetches [LATEST_APP_URL] and, when its `versionCode` is newer, offers an update
 * via the route matching how it was installed:
 *
 *  - **Google Play** install → no-op; updates are left to Play.
 *  - **Sunmi device** (non-Play) → open the Sunmi store's update view.
 *  - **any other install** → open the download page.
 *
 * The two `expect` functions below are the platform-specific parts: where the route is
 * determined, and how each route is executed.
 */

val LATEST_APP_URL = System.getProperty("velrario.api")?.let { "$it/pos/latest.json" } ?: "https://img.shop.example/pos/latest.json"

/** Installer package name of the Google Play Store. */
const val PLAY_INSTALLER = "com.android.vending"

/** Sunmi store package + the URI that pops its in-app "check update" view. */
const val SUNMI_MARKET = "woyou.market"
const val SUNMI_UPDATE_URI =
    "market://woyou.market/appDetail?packageName=co.velrario.pos&isUpdate=true"

/**
 * Extra fields in the published JSON are ignored rather than making decoding fail and the check
 * return null.
 */
private val LatestJson = Json { ignoreUnknownKeys = true }

/** The download page, in the app's current language. */
fun downloadPageUrl(lang: Lang): String = when (lang) {
    Lang.CS -> "https://shop.example/download"   // Czech is the un-prefixed form
    else -> "https://shop.example/${lang.code}/download"
}

/** True when [this] describes a release newer than [currentCode]. */
fun LatestApp?.isNewerThan(currentCode: Int): Boolean = this != null && versionCode > currentCode

/**
 * Where an in-app update should go for this install, or [UpdateRoute.None] when the
 * app was installed by Google Play.
 */
fun updateRoute(
    manufacturer: String?,
    marketPresent: Boolean,
    installer: String?,
): UpdateRoute = when {
    // Play-installed: updates are left to the store.
    installer == PLAY_INSTALLER -> UpdateRoute.None
    // The Play check runs first, so a Play install on a Sunmi device still gets None. Either the
    // market package or a manufacturer of "SUNMI" (trimmed, any case) selects the Sunmi store. A
    // null manufacturer does not match.
    marketPresent || manufacturer?.trim().equals("SUNMI", ignoreCase = true) -> UpdateRoute.SunmiStore
    else -> UpdateRoute.DownloadPage
}

/**
 * Fetch the published [LatestApp], or `null` when offline / no release / unparseable —
 * a best-effort check must never crash the UI.
 *
 * Overloaded on the client; the no-arg version opens its own HTTP client.
 */
suspend fun fetchLatestApp(client: io.ktor.client.HttpClient): LatestApp? = try {
    val resp = client.request(LATEST_APP_URL) { method = HttpMethod.Get }
    // A non-success status gives null instead of trying to parse an error body.
    if (!resp.status.isSuccess()) null
    else LatestJson.decodeFromString<LatestApp>(resp.bodyAsText())
} catch (ce: CancellationException) {
    // Cancellation is rethrown before the general catch, so a cancelled caller is not handed a
    // plain null.
    throw ce
} catch (_: Exception) {
    null
}

/**
 * This builds a fresh client for each call, and the finally block closes it on success, failure
 * and cancellation alike.
 */
suspend fun fetchLatestApp(): LatestApp? {
    val client = try {
        HttpClient {
            install(HttpTimeout) {
                // A stall of 5 s on connect or 8 s overall throws inside the request, which the
                // client overload turns into null.
                connectTimeoutMillis = 5_000
                requestTimeoutMillis = 8_000
            }
        }
    } catch (_: Throwable) {
        return null // HTTP client could not be created → can't check
    }
    return try {
        fetchLatestApp(client)
    } finally {
        client.close()
    }
}
