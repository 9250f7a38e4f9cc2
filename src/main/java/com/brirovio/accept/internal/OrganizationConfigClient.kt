/*
 * Fetches the organization configuration with a GET to the SDK organizations config path, sending
 * no body, query parameters or extra headers, under the SdkAuthScheme auth name. The inherited
 * execute performs the request. The raw response is returned paired with type info for
 * SdkOrganizationConfigGetResponse rather than being decoded here.
 */
package com.brirovio.accept.internal

import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.utils.EmptyContent
import io.ktor.util.reflect.typeInfo

internal class OrganizationConfigClient(baseUrl: String, engine: HttpClientEngine, config: HttpClientConfig<*>.() -> Unit) : BaseHttpClient(baseUrl, engine, config) {

    suspend fun requestOrganizationConfig(): ResponseSnapshot {
        val localVariableAuthNames = listOf("SdkAuthScheme")
        val localVariableBody = EmptyContent
        val localVariableQuery = mutableMapOf<String, List<String>>()
        val localVariableHeaders = mutableMapOf<String, String>()
        val localVariableConfig = RequestConfig(
            RequestMethod.GET,
            "/sdk/organizations/config",
            localVariableHeaders,
            localVariableQuery,
            true,
        )

        val response = execute(localVariableConfig, localVariableBody, localVariableAuthNames)
        return ResponseSnapshot(response, TypeInfoHolder(typeInfo<SdkOrganizationConfigGetResponse>()))
    }
}
