/*
 * Asks an installed plugin package for a bundle of values and reads authentication status, update
 * availability or device id from it. Each method first checks that the package is present and
 * returns a neutral value if it is not, so no call is made. Otherwise the service call runs on
 * `Dispatchers.IO`, and the resulting bundle, which may be null, is read key by key.
 */
package com.brirovio.accept.internal

import com.brirovio.accept.PluginTimeout
import com.brirovio.accept.PluginUnavailable
import com.brirovio.accept.domain.data.PluginStatus
import com.brirovio.accept.domain.data.PluginUpdateInfo
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class PluginChecker(
    val pluginService: PluginService,
    val installChecker: PluginInstallChecker,
) {
    @Throws(PluginUnavailable::class)
    suspend fun getPluginStatus(
        pluginPackage: String,
        expectedMerchantId: String?,
        expectedDeviceId: UUID?,
    ): PluginStatus {
        if (!installChecker.isPresent(pluginPackage)) return PluginStatus.NotInstalled

        // A null bundle carries through to the status check below, where it throws
        // `PluginUnavailable`.
        val result = withContext(Dispatchers.IO) {
            pluginService.call(pluginPackage) { it.fetchBundle() }
        }

        val merchantId = result?.getString("merchant_id")
        val deviceId = BundleParser.parseDeviceId(result)

        // An id counts as a mismatch only when both the expected and the reported value are
        // non-null and differ. For example, expected "m1" against reported "m2" is a mismatch,
        // while a null expected id never is.
        val merchantMismatch = (expectedMerchantId != null && merchantId != null &&
            expectedMerchantId != merchantId) ||
            (expectedDeviceId != null && deviceId != null && expectedDeviceId != deviceId)

        // `not_authenticated` ignores a mismatch. A missing, unknown or null status throws.
        return when (result?.getString("status")) {
            "not_authenticated" -> PluginStatus.NotAuthenticated
            "authenticated" -> if (merchantMismatch) PluginStatus.MerchantMismatch
                               else PluginStatus.Authenticated
            "ready"         -> if (merchantMismatch) PluginStatus.MerchantMismatch
                               else PluginStatus.ReadyForPayments
            else            -> throw PluginUnavailable
        }
    }

    suspend fun getPluginUpdateInfo(pluginPackage: String): PluginUpdateInfo {
        if (!installChecker.isPresent(pluginPackage)) return PluginUpdateInfo.Unknown
        val result = withContext(Dispatchers.IO) {
            pluginService.call(pluginPackage) { it.fetchBundle() }
        } ?: return PluginUpdateInfo.Unknown
        // A missing key yields `Unknown` and is not read as false.
        if (!result.containsKey("update_available")) return PluginUpdateInfo.Unknown
        return if (result.getBoolean("update_available")) {
            // A missing priority defaults to 0.
            PluginUpdateInfo.UpdateAvailable(result.getInt("update_priority", 0))
        } else {
            PluginUpdateInfo.UpToDate
        }
    }

    suspend fun getPluginInfo(pluginPackage: String): UUID? {
        if (!installChecker.isPresent(pluginPackage)) return null
        // Only `PluginUnavailable` and `PluginTimeout` become null here. Any other exception
        // propagates.
        return try {
            val result = withContext(Dispatchers.IO) {
                pluginService.call(pluginPackage) { it.fetchBundle1() }
            }
            BundleParser.parseDeviceId(result)
        } catch (e: PluginUnavailable) {
            null
        } catch (e: PluginTimeout) {
            null
        }
    }
}
