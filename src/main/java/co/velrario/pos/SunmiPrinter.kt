/*
 * Sends receipts to a Sunmi device's built-in printer by binding to the vendor AIDL service and
 * passing ESC/POS bytes through sendRAWData. Both available() and print() reach the service
 * through ensureService while holding bindLock. ensureService reuses a live binder, or binds once
 * and waits up to three seconds for the connection callback. print() also holds lock for the whole
 * job, waits up to fifteen seconds for the callback's answer, and turns every outcome other than
 * acceptance into IllegalStateException. If sending fails, the connection fields are cleared so
 * the next call binds again.
 */
package co.velrario.pos

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import woyou.aidlservice.jiuiv5.ICallback
import woyou.aidlservice.jiuiv5.IWoyouService

/**
 * Máy in Sunmi nối sẵn: in trực tiếp qua service hãng
 * `woyou.aidlservice.jiuiv5.IWoyouService`, gửi lệnh in dạng byte ESC/POS.
 */
object SunmiPrinter : ReceiptPrinter {

    private const val PKG = "woyou.aidlservice.jiuiv5"
    /**
     * Bounds the wait for onServiceConnected or onNullBinding; on timeout ensureService still
     * returns whatever alive() gives, possibly null.
     */
    private const val TIMEOUT_MS = 3_000L
    /**
     * How long print waits for onRunResult or onRaiseException before reporting that the printer
     * did not respond.
     */
    private const val PRINT_TIMEOUT_MS = 15_000L

    private val lock = Mutex() // một bill in tại một thời điểm

    /** Serialises binding, so only one connection is ever made and kept. */
    private val bindLock = Mutex()

    /**
     * Written from the binding callbacks and read from IO coroutines, so the field is volatile.
     */
    @Volatile
    private var service: IWoyouService? = null

    @Volatile
    private var connection: ServiceConnection? = null

    /**
     * Completed when a binder arrives or binding yields null; replaced with a fresh one on
     * disconnect, so later calls wait for the reconnect.
     */
    @Volatile
    private var connected: CompletableDeferred<Unit>? = null

    /** Callback của lệnh in đang chờ — giữ tham chiếu tới khi xong. */
    @Volatile
    private var pendingCallback: ICallback.Stub? = null

    /**
     * Returns the cached service only while its binder is alive; a dead binder or an exception
     * from the check yields null, which makes callers go through binding again.
     */
    private fun alive(): IWoyouService? = service?.takeIf { runCatching { it.asBinder().isBinderAlive }.getOrDefault(false) }

    /** Trả về service (mở kết nối nếu cần) hoặc null nếu máy không có service hãng. */
    private suspend fun ensureService(): IWoyouService? {
        alive()?.let { return it }
        val ctx = appContext
        // Chưa cài service hãng → không bind.
        if (runCatching { ctx.packageManager.getPackageInfo(PKG, 0) }.isFailure) return null
        // A non-null connection means bindService already succeeded, so later calls only wait on
        // the current deferred instead of binding a second time.
        if (connection == null) {
            val deferred = CompletableDeferred<Unit>()
            connected = deferred
            val conn = object : ServiceConnection {
                override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
                    service = runCatching { IWoyouService.Stub.asInterface(binder) }.getOrNull()
                    connected?.complete(Unit)
                }
                override fun onServiceDisconnected(name: ComponentName?) {
                    service = null
                    connected = CompletableDeferred()
                }
                override fun onNullBinding(name: ComponentName?) {
                    service = null
                    connected?.complete(Unit)
                }
            }
            val intent = Intent().setPackage(PKG)
                .setAction("woyou.aidlservice.jiuiv5.IWoyouService")
            val bound = runCatching { ctx.bindService(intent, conn, Context.BIND_AUTO_CREATE) }
                .getOrDefault(false)
            // When binding fails, the connection is unbound and the deferred is dropped, so the
            // next call starts from scratch.
            if (!bound) {
                runCatching { ctx.unbindService(conn) }
                connected = null
                return null
            }
            connection = conn
            // A timeout here is not treated as an error; the final alive() check decides the
            // result.
            withTimeoutOrNull(TIMEOUT_MS) { deferred.await() }
        } else {
            connected?.let { withTimeoutOrNull(TIMEOUT_MS) { it.await() } }
        }
        return alive()
    }

    /**
     * Any exception, including one from the package lookup or binding, is reported as not
     * available instead of being thrown.
     */
    override suspend fun available(): Boolean = withContext(Dispatchers.IO) {
        try {
            bindLock.withLock { ensureService() } != null
        } catch (e: Throwable) {
            false
        }
    }

    override suspend fun print(lines: List<PrintLine>) {
        withContext(Dispatchers.IO) {
            lock.withLock {
                // bindLock is taken inside lock and released before sending, so available() is not
                // blocked for the length of a print.
                val svc = bindLock.withLock { ensureService() }
                    ?: throw IllegalStateException("Không tìm thấy máy in Sunmi trên máy này")
                val data = escPosReceipt(lines)
                val deferred = CompletableDeferred<PrintAnswer>()
                val callback = object : ICallback.Stub() {
                    override fun onRunResult(isSuccess: Boolean) {
                        deferred.complete(
                            if (isSuccess) PrintAnswer.Accepted
                            else PrintAnswer.Failed("Máy in từ chối lệnh in")
                        )
                    }
                    override fun onRaiseException(code: Int, msg: String?) {
                        deferred.complete(
                            PrintAnswer.Failed("Lỗi máy in $code${msg?.let { ": $it" } ?: ""}")
                        )
                    }
                    override fun onPrintResult(code: Int, msg: String?) {
                        // Kết quả được nhận qua onRunResult.
                    }
                    override fun onReturnString(value: String?) {}
                }
                pendingCallback = callback
                try {
                    try {
                        svc.sendRAWData(data, callback)
                    } catch (e: Exception) {
                        // Drop the service and its connection so the next call binds afresh.
                        bindLock.withLock {
                            connection?.let { c -> runCatching { appContext.unbindService(c) } }
                            connection = null
                            connected = null
                            service = null
                        }
                        throw IllegalStateException("Không gửi được lệnh in: ${e.message}")
                    }
                    // A null result means neither result callback arrived within fifteen seconds.
                    val answer = withTimeoutOrNull(PRINT_TIMEOUT_MS) { deferred.await() }
                    if (answer == null) {
                        throw IllegalStateException("Máy in không phản hồi — kiểm tra giấy và nắp máy in")
                    }
                    (answer as? PrintAnswer.Failed)?.let { throw IllegalStateException(it.message) }
                } finally {
                    pendingCallback = null
                }
            }
        }
    }
}

/** The Sunmi service's answer to one print command. */
private sealed interface PrintAnswer {
    /**
     * Produced only by onRunResult(true).
     */
    data object Accepted : PrintAnswer
    /**
     * Carries an already formatted message, which print rethrows unchanged as the exception text.
     */
    class Failed(val message: String) : PrintAnswer
}
