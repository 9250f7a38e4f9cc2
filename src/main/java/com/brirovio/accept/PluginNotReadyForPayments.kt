package com.brirovio.accept

import com.brirovio.accept.domain.data.PluginStatus

/**
 * Raised when a payment is attempted while the plugin is not ready for payments.
 *
 * @property status the [PluginStatus] observed when the payment was refused.
 */
public data class PluginNotReadyForPayments(val status: PluginStatus) :
    AcceptException("plugin not ready for payments: $status")
