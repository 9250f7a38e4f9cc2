/*
 * Lists five plugin states as singleton data objects, so a `when` over this sealed interface can
 * cover every case.
 */
package com.brirovio.accept.domain.data

public sealed interface PluginStatus {
    public data object ReadyForPayments : PluginStatus
    public data object NotAuthenticated : PluginStatus
    public data object MerchantMismatch : PluginStatus
    public data object NotInstalled : PluginStatus
    public data object Authenticated : PluginStatus
}
