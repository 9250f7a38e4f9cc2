package com.brirovio.accept.internal

import android.content.Intent
import android.net.Uri

/** App stores the plugin can be installed from, in the order they are tried. */
internal enum class InstallSources(
    private val storePackage: String,
    private val listingUri: String,
    private val webListingBase: String?,
) {
    PLAY("com.android.vending", "market://details?id=", "https://play.google.com/store/apps/details?id="),
    ;

    /** Opens the store's listing of [packageName], or of [packageId] when none is given. */
    fun storeIntent(packageId: String, packageName: String?): Intent =
        Intent(Intent.ACTION_VIEW, Uri.parse(listingUri + (packageName ?: packageId))).setPackage(storePackage)

    /** The same listing on the web, or null for a store without one. */
    fun webListingUrl(packageId: String, packageName: String?): String? =
        webListingBase?.let { it + (packageName ?: packageId) }

    companion object {
        val all: List<InstallSources> = entries
    }
}

/** Whether a plugin package is installed, enabled and bindable for this user. */
internal enum class PresenceState(val isUsable: Boolean) {
    PRESENT(true), DISABLED(false), UNUSABLE(false), ABSENT(false),
}
