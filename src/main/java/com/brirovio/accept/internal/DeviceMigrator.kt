package com.brirovio.accept.internal

import com.brirovio.accept.AcceptLogLevel
import com.brirovio.accept.NotAuthenticated
import com.brirovio.accept.PluginUnavailable
import java.util.UUID
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Random-to-plugin device migration.
 *
 * A device registered under a random UUID switches over to the plugin-supplied
 * one once the plugin can report it. The server is asked about the plugin UUID
 * and answers with an [AuthSession]; when that session is for another device,
 * the migration fails with [DeviceIdMismatchException] and nothing is saved.
 *
 * Concurrency: `migrate` mutates the active identity, so calls are serialized
 * by `mutex`; a second call waits for the first.
 */
internal class DeviceMigrator(
    private val api: TerminalIdRepository,
    /**
     * Returns the plugin-supplied device UUID, or null when the plugin has none
     * to give.
     */
    private val deviceIdProvider: suspend () -> UUID?,
) {
    /**
     * Held across the whole migration, including the network lookup. A second call reads the
     * identity only after the first has saved or failed.
     */
    private val mutex = Mutex()

    /**
     * Migrates the device from its random UUID to the plugin-supplied one.
     * Fails with [NotAuthenticated] without a stored identity, with
     * [PluginUnavailable] when the plugin reports no device id, and with the
     * lookup's error or a [DeviceIdMismatchException] when the migration can't
     * go through.
     *
     * @return the identity in use afterwards.
     */
    suspend fun migrate(): Result<DeviceIdentity> = mutex.withLock {
        when (val current = api.currentDeviceIdentity()) {
                // Nothing to migrate without a session.
                null -> Result.failure(NotAuthenticated)
                // Already on a plugin UUID, nothing to migrate.
                is PluginId -> Result.success(current)
                is RandomToken -> migrateTo(current.uuid)
            }
    }

    private suspend fun migrateTo(randomUuid: UUID): Result<DeviceIdentity> {
        // Checked before any log or network call. Without a plugin id the random identity stays as
        // it is.
        val pluginDeviceId = deviceIdProvider() ?: return Result.failure(PluginUnavailable)
        AcceptLog.log(AcceptLogLevel.INFO, LogVisibility.INTERNAL, null) {
            migratingMessage(randomUuid, pluginDeviceId)
        }

        // A lookup error returns early, so the random identity stays in place and nothing is
        // saved.
        val session = api.lookupTid(pluginDeviceId).getOrElse { e ->
            AcceptLog.error(e, { migrateFailedMessage(pluginDeviceId, randomUuid) }, 0)
            return Result.failure(e)
        }
        // Saving a session issued for another device would switch to an identity the plugin never
        // reported.
        if (session.deviceId != pluginDeviceId) {
            // Surfaced as a failure so `migrate` bails before saving.
            val mismatch = DeviceIdMismatchException(pluginDeviceId, session.deviceId)
            AcceptLog.error(mismatch, { migrateAnsweredMessage(session, pluginDeviceId) }, 0)
            return Result.failure(mismatch)
        }
        // Reached only after the id check, so the session saved here always matches the returned
        // PluginId.
        api.saveIdentity(session)
        return Result.success(PluginId(pluginDeviceId))
    }

    private companion object {
        fun migratingMessage(randomUuid: UUID, pluginDeviceId: UUID) =
            "migrating random device $randomUuid to plugin device $pluginDeviceId"

        fun migrateFailedMessage(pluginDeviceId: UUID, randomUuid: UUID) =
            "device/migrate to $pluginDeviceId failed, staying on $randomUuid"

        fun migrateAnsweredMessage(answer: AuthSession, pluginDeviceId: UUID) =
            "device/migrate answered ${answer.deviceId} for $pluginDeviceId"
    }
}
