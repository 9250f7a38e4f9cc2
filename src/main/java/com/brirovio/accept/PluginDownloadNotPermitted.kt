package com.brirovio.accept

/** This merchant is not permitted to download the plugin APK outside of an app store. */
public data object PluginDownloadNotPermitted : AcceptException(
    "this merchant is not permitted to download the plugin APK — " +
        "the non-Play distribution channel is not enabled for them; " +
        "contact your account manager or developers@company.example",
)
