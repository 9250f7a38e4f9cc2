/*
 * Reports update status: available with an Int priority, up to date, or unknown.
 */
package com.brirovio.accept.domain.data

sealed interface PluginUpdateInfo {

    data class UpdateAvailable(val priority: Int) : PluginUpdateInfo

    data object UpToDate : PluginUpdateInfo

    data object Unknown : PluginUpdateInfo
}
