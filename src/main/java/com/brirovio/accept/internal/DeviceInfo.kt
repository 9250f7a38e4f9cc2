package com.brirovio.accept.internal

import android.os.Build

/**
 * Device model, brand and OS version, read once from `android.os.Build`.
 */
internal object DeviceInfo {
    /**
     * Read once when the object is first accessed, then never refreshed.
     */
    val deviceModel: String = Build.MODEL

    val deviceBrand: String = Build.BRAND

    val osVersion: String = Build.VERSION.RELEASE
}
