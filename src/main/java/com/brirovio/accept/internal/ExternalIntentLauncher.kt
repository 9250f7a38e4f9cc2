package com.brirovio.accept.internal

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.brirovio.accept.AcceptLogLevel
import com.brirovio.accept.PluginStoreUnavailable
import com.brirovio.accept.domain.data.CustomerFacingFlipConfig
import com.brirovio.accept.domain.data.DismissBehavior
import com.brirovio.accept.domain.data.NfcPositionConfig
import com.brirovio.accept.domain.data.OnDeviceSurface
import com.brirovio.accept.domain.data.PaymentReceiptConfig
import com.brirovio.accept.domain.data.ReaderEdge
import com.brirovio.accept.domain.data.ReceiptPrintBehavior
import kotlin.time.Duration

/**
 * Builds and launches the intents that talk to the Accept plugin: its store listing, payment,
 * warm-up and terminal activation. Every plugin intent carries the theme JSON from
 * [themeJsonProvider] when one is available.
 */
internal class ExternalIntentLauncher(
  private val context: Context,
  private val themeJsonProvider: () -> String?,
) {

  /**
   * Opens the plugin's store listing through the first installed source in [InstallSources.all].
   * A non-blank `listing` query parameter of [customUrl] is handed to that source; otherwise a
   * non-blank [customUrl] is opened directly, falling back to the source's default listing.
   * Throws [PluginStoreUnavailable] when no source can open the listing.
   */
  fun openStore(packageId: String, customUrl: String?) {
    // A blank custom URL counts as none.
    val overrideUrl = customUrl?.takeIf { it.isNotBlank() }
    // A URL that cannot be parsed, has no listing parameter, or has a blank one yields null. For
    // example, a custom URL with listing=abc hands "abc" to the source.
    val packageName = overrideUrl?.let { runCatching { Uri.parse(it).getQueryParameter("listing") }.getOrNull() }?.takeIf { it.isNotBlank() }

    // The source is looked up first, so even a custom URL throws PluginStoreUnavailable when no
    // source is installed.
    val source = findInstalledPlugin() ?: throw PluginStoreUnavailable
    if (packageName != null) {
      openStore(source, packageId, packageName)
      return
    }
    if (overrideUrl != null) {
      AcceptLog.log(AcceptLogLevel.INFO, LogChannel.INTERNAL, null) { "plugin openStore(custom url)" }
      try {
        // FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an Activity.
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(overrideUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        return
      } catch (e: ActivityNotFoundException) {
        AcceptLog.log(AcceptLogLevel.DEBUG, LogChannel.INTERNAL, null) { "custom listing url unopenable, falling back to default listing" }
      }
    }
    // Passes null on purpose so the default listing opens after the custom URL failed.
    openStore(source, packageId, packageName = null)
  }

  /** Opens the listing through [source]'s store, falling back to its web listing URL. */
  fun openStore(source: InstallSources, packageId: String, packageName: String?) {
    AcceptLog.log(AcceptLogLevel.INFO, LogChannel.INTERNAL, null) { "plugin openStore($source, $packageId)" }
    try {
      context.startActivity(source.storeIntent(packageId, packageName).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    } catch (e: ActivityNotFoundException) {
      AcceptLog.log(AcceptLogLevel.DEBUG, LogChannel.INTERNAL, null) { "$source unavailable, falling back to its web listing for $packageId" }
      val webUrl = source.webListingUrl(packageId, packageName)
      // A source with no web listing URL ends the fallback chain at once.
      val intent = (if (webUrl != null) Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)) else null) ?: throw PluginStoreUnavailable
      try {
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
      } catch (e: ActivityNotFoundException) {
        throw PluginStoreUnavailable
      }
    }
  }

  /**
   * Builds the `pay` intent for [packageId]'s plugin.
   *
   * The receipt fields map into separate top-level extras rather than one nested object:
   *
   *  - `SHOW_RECEIPT_QR` (boolean) <- [PaymentReceiptConfig.Show.showQrCodeReceipt].
   *  - `RECEIPT_PRINT_MODE` (int) <- [ReceiptPrintBehavior]: 0 = Automatic, 1 = OnDemand,
   *    2 = Disabled.
   *  - `RECEIPT_DISMISS_MODE` (int) + `RECEIPT_DISMISS_DELAY_MS` (long, only when mode is
   *    Delayed) <- [DismissBehavior]. Mode 0 = [PaymentReceiptConfig.DismissImmediately], which
   *    sends no other receipt extras; 1 = Manual; 2 = Delayed.
   */
  fun buildPaymentIntent(
    packageId: String,
    paymentId: String,
    paymentToken: String,
    amount: Long,
    tipAmount: Long?,
    currency: String,
    merchantId: String?,
    receiptConfig: PaymentReceiptConfig,
    nfcConfig: NfcPositionConfig,
    metadata: Map<String, Any>,
    transactionTimeout: Duration?,
    customerFacingFlip: CustomerFacingFlipConfig,
  ): Intent {
    AcceptLog.log(AcceptLogLevel.INFO, LogChannel.INTERNAL, null) { "plugin pay($packageId) paymentId=$paymentId" }
    // setPackage makes the intent explicit, so only that plugin can receive the payment token.
    val intent = Intent(ActionNames.payAction(packageId))
      .setPackage(packageId)
      .putExtra("com.brirovio.accept.extra.PAYMENT_ID", paymentId)
      .putExtra("com.brirovio.accept.extra.PAYMENT_TOKEN", paymentToken)
      .putExtra("com.brirovio.accept.extra.AMOUNT", amount)
    // A zero or absent tip omits the extra; the extra is strictly positive.
    if (tipAmount != null && tipAmount > 0L) {
      intent.putExtra("com.brirovio.accept.extra.TIP_AMOUNT", tipAmount)
    }
    intent.putExtra("com.brirovio.accept.extra.CURRENCY", currency)
    if (merchantId != null) {
      intent.putExtra("com.brirovio.accept.extra.MERCHANT_ID", merchantId)
    }
    if (metadata.isNotEmpty()) {
      // Copying into a HashMap selects the Serializable extra. The values must be Serializable as
      // well when the intent is parcelled.
      intent.putExtra("com.brirovio.accept.extra.METADATA", HashMap(metadata))
    }
    when (receiptConfig) {
      is PaymentReceiptConfig.DismissImmediately -> {
        // This is the only receipt extra sent in this case.
        intent.putExtra("com.brirovio.accept.extra.RECEIPT_DISMISS_MODE", 0)
      }
      is PaymentReceiptConfig.Show -> {
        intent.putExtra("com.brirovio.accept.extra.SHOW_RECEIPT_QR", receiptConfig.showQrCodeReceipt)

        val printMode = when (receiptConfig.printBehavior) {
          is ReceiptPrintBehavior.Automatic -> 0
          is ReceiptPrintBehavior.OnDemand -> 1
          is ReceiptPrintBehavior.Disabled -> 2
        }
        intent.putExtra("com.brirovio.accept.extra.RECEIPT_PRINT_MODE", printMode)

        when (val dismiss = receiptConfig.dismissBehavior) {
          is DismissBehavior.Manual -> {
            intent.putExtra("com.brirovio.accept.extra.RECEIPT_DISMISS_MODE", 1)
          }
          is DismissBehavior.Delayed -> {
            intent.putExtra("com.brirovio.accept.extra.RECEIPT_DISMISS_MODE", 2)
            // Truncated to whole milliseconds. For example, 1.5 s is sent as 1500, and anything
            // under 1 ms is sent as 0.
            intent.putExtra("com.brirovio.accept.extra.RECEIPT_DISMISS_DELAY_MS", dismiss.delay.inWholeMilliseconds)
          }
        }
      }
    }
    // Unspecified sends no NFC extras at all. The mode codes are 1 = OnDevice, 2 = ExternalAbove
    // and 3 = ExternalReader.
    when (nfcConfig) {
      is NfcPositionConfig.Unspecified -> Unit
      is NfcPositionConfig.ExternalAbove -> {
        intent.putExtra("com.brirovio.accept.extra.NFC_POSITION_MODE", 2)
      }
      is NfcPositionConfig.OnDevice -> {
        intent.putExtra("com.brirovio.accept.extra.NFC_POSITION_MODE", 1)
        // Surface codes are BACK = 0 and FRONT_SCREEN = 1.
        val surfaceCode = when (nfcConfig.surface) {
          OnDeviceSurface.BACK -> 0
          OnDeviceSurface.FRONT_SCREEN -> 1
        }
        intent.putExtra("com.brirovio.accept.extra.NFC_SURFACE", surfaceCode)
        intent.putExtra("com.brirovio.accept.extra.NFC_X_FRACTION", nfcConfig.xFraction)
        intent.putExtra("com.brirovio.accept.extra.NFC_Y_FRACTION", nfcConfig.yFraction)
      }
      is NfcPositionConfig.ExternalReader -> {
        intent.putExtra("com.brirovio.accept.extra.NFC_POSITION_MODE", 3)
        // A null or blank message sends no tap-message extra.
        if (!nfcConfig.message.isNullOrBlank()) {
          intent.putExtra("com.brirovio.accept.extra.NFC_TAP_MESSAGE", nfcConfig.message)
        }
        // Without an indicator, neither the edge nor the offset extra is sent.
        nfcConfig.indicator?.let { indicator ->
          val edgeCode = when (indicator.edge) {
            ReaderEdge.TOP -> 0
            ReaderEdge.RIGHT -> 1
            ReaderEdge.BOTTOM -> 2
            ReaderEdge.LEFT -> 3
          }
          intent.putExtra("com.brirovio.accept.extra.NFC_INDICATOR_EDGE", edgeCode)
          intent.putExtra("com.brirovio.accept.extra.NFC_INDICATOR_OFFSET", indicator.offsetFraction)
        }
      }
    }
    if (transactionTimeout != null) {
      // Truncated to whole milliseconds, like the dismiss delay.
      intent.putExtra("com.brirovio.accept.extra.TRANSACTION_TIMEOUT_MS", transactionTimeout.inWholeMilliseconds)
    }
    // Only Disabled sends this extra, always as false; any other value sends nothing.
    if (customerFacingFlip == CustomerFacingFlipConfig.Disabled) {
      intent.putExtra("com.brirovio.accept.extra.CUSTOMER_FACING_FLIP", false)
    }
    // When the provider returns null, the theme extra is omitted.
    themeJsonProvider()?.let { intent.putExtra("com.brirovio.accept.extra.THEME_JSON", it) }
    return intent
  }

  /**
   * Starts the warm-up activity of [packageId]'s plugin, on the display [displayId] when one is
   * given.
   */
  fun warmUpTerminal(packageId: String, displayId: Int?) {
    AcceptLog.log(AcceptLogLevel.INFO, LogChannel.INTERNAL, null) { "plugin warmUpTerminal($packageId)" }
    // NEW_TASK is needed to launch from a non-Activity context. NO_ANIMATION suppresses the launch
    // transition.
    val intent = Intent(ActionNames.warmUpAction(packageId))
      .setPackage(packageId)
      .addFlags(
        Intent.FLAG_ACTIVITY_NEW_TASK
          or Intent.FLAG_ACTIVITY_NO_ANIMATION
      )
    themeJsonProvider()?.let { intent.putExtra("com.brirovio.accept.extra.THEME_JSON", it) }
    DisplayLauncher.startActivityOnDisplay(context, intent, displayId)
  }

  /** Builds the device-activation intent for [packageId]'s plugin. */
  fun buildActivateTerminalIntent(
    packageId: String,
    deviceId: String,
    model: String,
    brand: String,
    pairingCode: String,
    merchantSlug: String,
    merchantId: String?,
  ): Intent {
    // The pairing code and merchant slug are kept out of this log line.
    AcceptLog.log(AcceptLogLevel.INFO, LogChannel.INTERNAL, null) { "plugin activateTerminal($packageId) deviceId=$deviceId model=$model brand=$brand" }
    // The merchant slug travels under ACTIVATION_CODE, while the pairing code goes under CODE.
    val intent = Intent(ActionNames.activateTerminalAction(packageId))
      .setPackage(packageId)
      .putExtra("com.brirovio.accept.extra.DEVICE_ID", deviceId)
      .putExtra("com.brirovio.accept.extra.MODEL", model)
      .putExtra("com.brirovio.accept.extra.BRAND", brand)
      .putExtra("com.brirovio.accept.extra.CODE", pairingCode)
      .putExtra("com.brirovio.accept.extra.ACTIVATION_CODE", merchantSlug)
    if (merchantId != null) {
      intent.putExtra("com.brirovio.accept.extra.MERCHANT_ID", merchantId)
    }
    themeJsonProvider()?.let { intent.putExtra("com.brirovio.accept.extra.THEME_JSON", it) }
    return intent
  }

  /**
   * Returns the first of [InstallSources.all], in order, whose store intent for the plugin
   * resolves to an activity, or null when none does.
   */
  @SuppressLint("QueryPermissionsNeeded")
  fun findInstalledPlugin(): InstallSources? = InstallSources.all.firstOrNull { source ->
    context.packageManager.resolveActivity(source.storeIntent("com.brirovio.accept.plugin", null), 0) != null
  }
}
