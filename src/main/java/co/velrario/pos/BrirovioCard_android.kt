/*
 * Takes card payments through the Brirovio Accept SDK and turns every result into a
 * BrirovioOutcome for the cashier. brirovioPay checks the Android version and location permission,
 * signs in with signIn, and makes the terminal plugin ready with ensurePlugin and activate. It
 * then collects the pay event stream and asks the SDK for the payment's real state by token before
 * returning. startedProduction is shared by signIn and cashierMessage: it records which SDK mode
 * was initialized, and setting it to null forces a fresh login on the next call.
 */
package co.velrario.pos

import android.os.Build

import co.velrario.pos.data.BrirovioSdkTokenDto

import com.brirovio.accept.Accept
import com.brirovio.accept.AcceptException
import com.brirovio.accept.ActivateTerminalResult
import com.brirovio.accept.LocationPermissionRequired
import com.brirovio.accept.LocationTimeout
import com.brirovio.accept.LocationUnavailable
import com.brirovio.accept.MerchantOnboardingIncomplete
import com.brirovio.accept.NoInternetConnection
import com.brirovio.accept.NoTidsAvailableForMerchant
import com.brirovio.accept.PluginMerchantMismatch
import com.brirovio.accept.PluginUnavailable
import com.brirovio.accept.SdkState
import com.brirovio.accept.SessionExpired
import com.brirovio.accept.domain.data.PayResult
import com.brirovio.accept.domain.data.PaymentDisplay
import com.brirovio.accept.domain.data.PaymentEvent
import com.brirovio.accept.domain.data.PaymentReceiptConfig
import com.brirovio.accept.domain.data.PaymentState
import com.brirovio.accept.domain.data.PluginStatus

/*
 * Chạm thẻ ngoài (Brirovio) qua com.brirovio:accept-*. Luồng: authenticate → activate → pay(),
 * rồi hỏi lại trạng thái thật bằng token.
 */

private var startedProduction: Boolean? = null

/**
 * API 30 is Android 11, matching the message in brirovioPay.
 */
val brirovioSupported = Build.VERSION.SDK_INT >= 30 // minSdk Brirovio

/** Xin quy\u1ec1n v\u1ecb tr\u00ed (SDK b\u1eaft bu\u1ed9c); m\u1eb7c \u0111\u1ecbnh null \u2192 ch\u1eb7n s\u1ea1ch b\u1eb1ng th\u00f4ng b\u00e1o. */
var askLocationPermission: (suspend () -> Boolean)? = null

/**
 * Only fine location is checked; coarse-only permission counts as missing.
 */
private fun hasLocation(): Boolean =
    appContext.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == android.content.pm.PackageManager.PERMISSION_GRANTED

/**
 * Returns early with NotReady for any setup problem, so pay() runs only after sign-in and the
 * plugin are ready; onCreated gets each payment token as soon as the SDK creates it, before the
 * outcome is known.
 */
suspend fun brirovioPay(
    amountMinor: Long, tipMinor: Long, currency: String, orderRef: String,
    resumeToken: String?, login: suspend () -> BrirovioSdkTokenDto, onCreated: (String) -> Unit,
): BrirovioOutcome {
    if (!brirovioSupported) return BrirovioOutcome.NotReady(tr("Ch\u1ea1m th\u1ebb c\u1ea7n Android 11 tr\u1edf l\u00ean"))
    // SDK bắt buộc quyền vị trí trước khi dùng. Xin ngay:
    if (!hasLocation()) {
        // With no askLocationPermission handler set, this counts as denied and the payment stops.
        val granted = askLocationPermission?.invoke() ?: false
        if (!granted) return BrirovioOutcome.NotReady(tr("Cho ph\u00e9p quy\u1ec1n v\u1ecb tr\u00ed \u0111\u1ec3 thu th\u1ebb b\u1eb1ng ch\u1ea1m (Tapaya y\u00eau c\u1ea7u)"))
    }
    // Any AcceptException from sign-in or plugin setup becomes NotReady with cashier text, and a
    // non-null result from ensurePlugin stops the flow before paying.
    try {
        signIn(login)
        ensurePlugin()?.let { return it }
    } catch (e: AcceptException) {
        return BrirovioOutcome.NotReady(cashierMessage(e))
    }

    // Kept if the stream ends without a Result or CreationFailed event.
    var result: BrirovioOutcome = BrirovioOutcome.NotPaid(tr("Thanh to\u00e1n th\u1ebb kh\u00f4ng ho\u00e0n t\u1ea5t"))
    // Starts as resumeToken, so a resumed payment can still be reconciled when no Created event
    // arrives.
    var token = resumeToken
    // Attaches orderRef to the payment so the SDK side can link it to the order.
    val meta = mapOf("order" to orderRef)
    Accept.payments.pay(
        amountMinor, currency, resumeToken,
        receiptConfig = PaymentReceiptConfig.DismissImmediately, metadata = meta,
        tip = tipMinor, display = PaymentDisplay.CustomerFacing,
    ).collect { e ->
        when (e) {
            is PaymentEvent.Created -> { token = e.paymentToken; onCreated(e.paymentToken) }
            is PaymentEvent.CreationFailed -> result = BrirovioOutcome.NotReady(cashierMessage(e.cause))
            is PaymentEvent.Result -> result = when (val r = e.payResult) {
                is PayResult.Success -> BrirovioOutcome.Paid(r.paymentToken)
                is PayResult.Declined -> BrirovioOutcome.NotPaid(tr("Th\u1ebb b\u1ecb t\u1eeb ch\u1ed1i \u2014 th\u1eed th\u1ebb kh\u00e1c ho\u1eb7c c\u00e1ch kh\u00e1c"))
                is PayResult.Canceled -> BrirovioOutcome.NotPaid(tr("\u0110\u00e3 hu\u1ef7 thanh to\u00e1n th\u1ebb"))
                is PayResult.Failed -> BrirovioOutcome.NotPaid(tr("Thanh to\u00e1n th\u1ebb l\u1ed7i ({0})", r.reason.name))
            }
            else -> {}
        }
    }

    // RECONCILE: hỏi lại trạng thái thật trước khi kết đơn chưa thu.
    val token0 = (result as? BrirovioOutcome.Paid)?.token ?: token ?: return result // KH ch\u01b0a th\u1eed g\u00ec \u2192 cho ch\u1ecdn c\u00e1ch kh\u00e1c
    // Example: Declined after Created("abc") with a server state of SUCCESS gives Paid("abc");
    // Paid with PENDING stays Paid; Paid with any other state becomes NotPaid. If the status call
    // throws, the stream's result is kept.
    return try {
        when (Accept.payments.status(token0).state) {
            PaymentState.SUCCESS -> BrirovioOutcome.Paid(token0)
            // Chưa xong: giữ kết quả đã thu, nếu chưa thu thì báo thử lại.
            PaymentState.PENDING, PaymentState.ACTION_NEEDED ->
                if (result is BrirovioOutcome.Paid) result
                else BrirovioOutcome.NotPaid(tr("Thanh to\u00e1n th\u1ebb ch\u01b0a xong — thử lại"))
            else -> if (result is BrirovioOutcome.Paid) BrirovioOutcome.NotPaid(tr("Thanh to\u00e1n th\u1ebb kh\u00f4ng ho\u00e0n t\u1ea5t")) else result
        }
    } catch (_: AcceptException) { result }
}

/**
 * Skips login only when the SDK was initialized here and is still authenticated; otherwise it
 * fetches a token and authenticates again.
 */
private suspend fun signIn(login: suspend () -> BrirovioSdkTokenDto) {
    if (startedProduction != null && Accept.state.value is SdkState.Authenticated) return
    val t = login() // token do máy chủ ký
    if (startedProduction != t.production) {
        // clear() is called only when switching modes after an earlier initialize, never on the
        // first run.
        if (startedProduction != null) Accept.clear() // đổi sandbox↔prod: reset trước khi khởi tạo lại
        Accept.initialize(appContext, t.production)
        startedProduction = t.production
    }
    Accept.auth.authenticate(t.token)
}

/**
 * Returns null when the plugin can take payments, or a NotReady outcome that brirovioPay returns
 * as is.
 */
private suspend fun ensurePlugin(): BrirovioOutcome? {
    if (!Accept.plugin.isInstalled()) {
        // After starting the install, this call returns NotReady, so the cashier must start the
        // payment again once the install is done.
        Accept.plugin.install() // m\u1edf Play Store \u2014 cashier c\u00e0i r\u1ed3i thu l\u1ea1i
        return BrirovioOutcome.NotReady(tr("C\u00e0i \u1ee9ng d\u1ee5ng Tapaya Terminal (v\u1eeba m\u1edf Google Play), r\u1ed3i thu l\u1ea1i"))
    }
    // A merchant mismatch logs out first, then activates; every status other than ready goes to
    // activation.
    return when (Accept.plugin.status()) {
        is PluginStatus.ReadyForPayments -> null
        is PluginStatus.MerchantMismatch -> { Accept.plugin.logout(); activate() } // plugin nhớ quán khác → đăng xuất rồi kích hoạt lại
        else -> activate()
    }
}

/**
 * null means the terminal was activated; cancel or failure becomes NotReady, and a failure
 * includes the reason name.
 */
private suspend fun activate(): BrirovioOutcome? = when (val r = Accept.plugin.activateTerminal()) {
    is ActivateTerminalResult.Success -> null
    is ActivateTerminalResult.Canceled -> BrirovioOutcome.NotReady(tr("Ch\u01b0a k\u00edch ho\u1ea1t m\u00e1y thu th\u1ebb Tapaya"))
    is ActivateTerminalResult.Failed -> BrirovioOutcome.NotReady(tr("K\u00edch ho\u1ea1t Tapaya l\u1ed7i ({0})", r.reason.name))
}

/**
 * Maps SDK exceptions to cashier text; SessionExpired also clears startedProduction, so the next
 * signIn cannot take the early return and must log in again.
 */
private fun cashierMessage(e: AcceptException): String = when (e) {
    is LocationPermissionRequired, is LocationUnavailable, is LocationTimeout ->
        tr("Bật vị trí trên máy rồi thu lại")
    is NoInternetConnection -> tr("Mất mạng — kiểm tra kết nối rồi thu lại")
    is SessionExpired -> { startedProduction = null; tr("Phiên Brirovio hết hạn — thu lại") }
    is PluginUnavailable -> tr("Chưa cài ứng dụng Brirovio Terminal")
    is PluginMerchantMismatch -> tr("Brirovio Terminal đang đăng nhập quán khác")
    is NoTidsAvailableForMerchant -> tr("Quán đã dùng hết máy Brirovio được cấp — liên hệ Brirovio")
    is MerchantOnboardingIncomplete -> tr("Quán chưa hoàn tất đăng ký Brirovio")
    else -> tr("Brirovio lỗi: {0}", e.message ?: e::class.simpleName ?: "")
}
