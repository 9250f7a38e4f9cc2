package co.velrario.pos

import androidx.lifecycle.ViewModel
import co.velrario.pos.data.ApiClient
import co.velrario.pos.data.ApiException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class PosViewModel(
    private val api: ApiClient,
    private val store: KeyValueStore,
    /** The on-device kitchen print host. */
    private val printHost: KitchenPrintHost = KitchenPrintHost(api, store),
) : ViewModel() {
    /**
     * The state is seeded from the store so a paired device shows from the start.
     */
    private val _state = MutableStateFlow(withPrintHostDevice(PosState()))

    private var quoteJob: Job? = null
    private var chargeJob: Job? = null

    private companion object

    /** The session has expired: stop pending work, forget the login and show a notice. */
    private fun endSession() {
        stopLiveSync()
        quoteJob?.cancel()
        chargeJob?.cancel()
        api.forget()
        // Stop the on-device print host unless this device is paired as a print host.
        if (loadPrintHostDevice(store) == null) {
            printHost.stop()
            stopPrintHostService()
        }
        // The state is reset to a fresh PosState, but the stored print-host device fields are
        // carried over.
        _state.value = withPrintHostDevice(PosState(notice = tr("Phiên đăng nhập đã hết hạn — đăng nhập lại")))
    }

    /** Carries the stored print-host device across any `PosState` copy. */
    private fun withPrintHostDevice(s: PosState): PosState {
        val device = loadPrintHostDevice(store)
        return s.copy(
            printHostDeviceId = device?.id,
            printHostDeviceName = device?.name,
        )
    }

    /** Activates this device as a kitchen print host with the given code, then reloads the print
     * setup, shows a notice and calls [done]. Activation errors are rethrown with a readable message. */
    fun activatePrintHost(code: String, done: () -> Unit) = launchBusy {
        val activation = try {
            api.activatePrintHost(code)
        } catch (e: ApiException) {
            val msg = when {
                // This check runs before the status checks, so a wrong-device-type code gets its
                // own message even when the status is 400 or 404.
                e.message?.contains("WRONG_SCREEN") == true ->
                    tr("Mã này dành cho loại thiết bị khác — tạo mã \"Máy chủ in phiếu bếp\"")
                e.status == 400 || e.status == 404 -> tr("Mã không đúng hoặc đã hết hạn")
                else -> e.message ?: tr("Không kích hoạt được")
            }
            // The original status is kept so callers can still branch on it. Only the message is
            // replaced.
            throw ApiException(e.status, msg)
        }
        adoptPrintHost(activation)
        loadPrintSetup()
        // A device with no name gives an empty name in the notice.
        showNotice(tr("Đã kích hoạt máy chủ in {0}", activation.device.name ?: ""))
        done()
    }

    /** Persist + run a freshly-activated print-host device (and take it over with its token). */
    private suspend fun adoptPrintHost(activation: DeviceActivationDto) {
        val device = PrintHostDevice(
            token = activation.token,
            id = activation.device.id,
            name = activation.device.name,
        )
        // The device is saved before the take-over, so it stays paired even if the take-over
        // fails.
        savePrintHostDevice(store, device)
        // Best-effort take-over with the new device token; a failure is ignored.
        runCatching {
            // A separate client carrying the device token is used, so the take-over is not sent
            // under the user's login.
            ApiClient(
                tokenStore = DeviceTokenStore { device.token },
                deviceScreen = "Device",
            ).deviceTakeOver()
        }
        _state.update {
            it.copy(
                printHostDeviceId = device.id,
                printHostDeviceName = device.name,
            )
        }
        // Restart the print host for the new device.
        stopPrintHostService()
        printHost.stop()
        setPrintHost(true)
    }

    /** Un-pair this device as a kitchen print host, restarting the print host if it is on. */
    fun deactivatePrintHost() {
        savePrintHostDevice(store, null)
        _state.update {
            it.copy(
                printHostDeviceId = null,
                printHostDeviceName = null,
            )
        }
        // The print host is restarted only when it is switched on.
        if (_state.value.printHost) {
            stopPrintHostService()
            printHost.stop()
            setPrintHost(true)
        }
    }

}
