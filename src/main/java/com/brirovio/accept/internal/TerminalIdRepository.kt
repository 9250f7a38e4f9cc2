/*
 * Manages this device's terminal identity by pairing API calls through the request runner with two
 * stores: the persisted device id in the preferences store and the session token in the string
 * cache. Register and lookupTid each turn a response into an AuthSession, which saveIdentity
 * writes to both stores; currentDeviceIdentity reads the device id back from that cached token.
 */
package com.brirovio.accept.internal

import androidx.datastore.preferences.core.edit
import com.brirovio.accept.NoTidsAvailableForMerchant
import java.util.UUID
import kotlinx.coroutines.flow.first

internal class TerminalIdRepository(
    private val api: RequestRunner,
    private val dataStore: PreferencesStore,
    val cache: StringHolder,
) {

    /**
     * Returns null when there is no token, the token doesn't parse, it has no deviceId, or that id
     * isn't a valid UUID; a version-5 UUID becomes a PluginId and any other version becomes a
     * RandomToken.
     */
    fun currentDeviceIdentity(): DeviceIdentity? {
        val idToken = cache.value ?: return null
        val payload = TokenParser.parseToken(idToken) ?: return null
        val deviceIdRaw = payload.deviceId ?: return null
        return runCatching { UUID.fromString(deviceIdRaw) }
            .getOrNull()
            ?.let { uuid ->
                if (uuid.version() == 5) PluginId(uuid) else RandomToken(uuid)
            }
    }

    /**
     * A malformed stored string makes UUID.fromString throw rather than return null.
     */
    suspend fun loadStoredUuid(): UUID? =
        dataStore.deviceIds.first()?.let(UUID::fromString)

    suspend fun requestTid(): Result<String> =
        api.runDefault().map { it.code }

    /**
     * Merchant-only: a [BadRequestException] with error code `API-0004` is thrown as
     * [NoTidsAvailableForMerchant]; any other failure is returned as is.
     */
    suspend fun fetchTidForMerchant(): Result<String> {
        val result = api.runLoop()
        val cause = result.exceptionOrNull()
        if (cause is BadRequest && cause.errorCode == "API-0004") {
            throw NoTidsAvailableForMerchant
        }
        return result.map { it.activationCode }
    }

    suspend fun register(code: String, publicKey: UUID): Result<AuthSession> =
        api.runWithRequest(
            code,
            SdkAuthInitRequest(
                deviceId = publicKey,
                brand = DeviceInfo.deviceBrand,
                model = DeviceInfo.deviceModel,
            ),
        ).map { AuthSession(token = it.token, deviceId = it.deviceId) }

    suspend fun lookupTid(deviceId: UUID): Result<AuthSession> =
        api.runWithKey(SdkDeviceMigrateRequest(deviceId = deviceId))
            .map { AuthSession(token = it.token, deviceId = it.deviceId) }

    suspend fun saveIdentity(session: AuthSession) {
        val deviceId = session.deviceId.toString()
        // The device id is written before the token is cached, so if this edit throws, the cache
        // keeps its old token.
        dataStore.dataStore.edit { prefs ->
            prefs[PreferencesStore.deviceIdKey] = deviceId
        }
        cache.value = session.token
    }
}
