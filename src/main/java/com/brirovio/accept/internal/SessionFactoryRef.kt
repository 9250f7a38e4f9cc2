/*
 * Exposes the SdkApiClient constructor as a function value.
 */
package com.brirovio.accept.internal

internal val SessionFactoryRef = ::SdkApiClient
