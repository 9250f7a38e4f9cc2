/*
 * Works out how this install should receive updates and then opens that route on Android.
 * platformUpdateRoute collects the device manufacturer, whether the Sunmi market package is
 * present and the installer package name, then passes them to the shared updateRoute; any
 * throwable gives UpdateRoute.None. openAppUpdate acts on a route, trying the Sunmi store view
 * before falling back to the browser. Every helper catches throwables and returns false, null or
 * nothing instead.
 */
package co.velrario.pos

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build

/** Is the Sunmi "App Store" (`woyou.market`) installed on this device? */
private fun marketInstalled(pm: PackageManager): Boolean = try {
    // getPackageInfo throws when the package is absent, so reaching true means the market is
    // installed.
    pm.getPackageInfo(SUNMI_MARKET, 0); true
} catch (_: Throwable) { false } // includes NameNotFoundException

private fun installerOf(pm: PackageManager, packageName: String): String? = try {
    // getInstallSourceInfo exists from API 30; older devices use the deprecated
    // getInstallerPackageName.
    if (android.os.Build.VERSION.SDK_INT >= 30)
        pm.getInstallSourceInfo(packageName).installingPackageName
    else @Suppress("DEPRECATION") pm.getInstallerPackageName(packageName)
} catch (_: Throwable) { null }

fun platformUpdateRoute(): UpdateRoute = try {
    val pm = appContext.packageManager
    updateRoute(
        manufacturer = android.os.Build.MANUFACTURER,
        marketPresent = marketInstalled(pm),
        installer = installerOf(pm, appContext.packageName),
    )
} catch (_: Throwable) { UpdateRoute.None }

/** Launch the Sunmi in-app updater's appDetail ("check update") view. */
private fun viewSunmiStore(): Boolean = try {
    val i = Intent(Intent.ACTION_VIEW, Uri.parse(SUNMI_UPDATE_URI))
        .addCategory(Intent.CATEGORY_DEFAULT)
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    // A null resolve means nothing handles the market URI; returning false lets openAppUpdate fall
    // back to the download page.
    if (i.resolveActivity(appContext.packageManager) == null) false
    else { appContext.startActivity(i); true }
} catch (_: Throwable) { false }

private fun openInBrowser(url: String) {
    try {
        appContext.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    } catch (_: Throwable) { /* no browser / invalid url — nothing to do */ }
}

/** Best-effort — never throws. */
fun openAppUpdate(route: UpdateRoute, downloadUrl: String) {
    when (route) {
        UpdateRoute.None -> Unit                                    // nothing to open
        // The browser fallback also covers a failed launch, since viewSunmiStore returns false on
        // any throwable.
        UpdateRoute.SunmiStore -> if (!viewSunmiStore()) openInBrowser(downloadUrl)
        UpdateRoute.DownloadPage -> openInBrowser(downloadUrl)      // plain Android install
    }
}
