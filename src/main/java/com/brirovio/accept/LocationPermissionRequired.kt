package com.brirovio.accept

/** Location permission has not been granted by the host app. */
public data object LocationPermissionRequired : AcceptException("location permission not granted by the host app")
