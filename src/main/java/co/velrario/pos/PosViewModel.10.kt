package co.velrario.pos

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import co.velrario.pos.data.ApiClient
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class PosViewModel(private val store: KeyValueStore) : ViewModel() {
    private val api = ApiClient()

    private val _state = MutableStateFlow(PosState())
    val state: StateFlow<PosState> = _state

    private companion object {
        const val KS_SALE_PREFS = "pos.saleLayout"
    }

    // Lỗi mạng bị nuốt; chỉ cập nhật khi server trả về, bố cục không hợp lệ thì coi như không có.
    private suspend fun fetchSalePrefsShop() {
        runCatching { api.posSaleLayout() }.getOrNull()?.let { dto ->
            _state.update { it.copy(shopSalePrefs = dto.layout?.takeIf { il -> il.valid }) }
        }
    }

    private fun loadSalePrefsShop() {
        viewModelScope.launch { fetchSalePrefsShop() }
    }

    // Bố cục: mở / đóng / chỉnh / lưu. Lưu chạy cho chính thiết bị; riêng quản
    // lập bật thêm tuỳ chọn ghi đè cho cả quán.
    fun openCustomize() = _state.update {
        // Any earlier draft and error are dropped, so editing starts from the saved layout.
        it.copy(tab = Tab.NewOrder, customizing = true, saleDraft = null, customizeError = null)
    }
    fun setSaleDraft(p: SalePrefs) = _state.update { it.copy(saleDraft = p) }
    fun cancelCustomize() = _state.update { it.copy(customizing = false, saleDraft = null, customizeError = null) }

    // Lưu viên bố cục của quầy NGAY trên máy + vào bộ nhớ, không qua mạng.
    // null = xoá viên trên máy.
    private fun keepSalePrefsOnDevice(p: SalePrefs?) {
        store.put(KS_SALE_PREFS, p?.let { SaleLayout.encode(it) })
        _state.update { it.copy(deviceSalePrefs = p) }
    }

    fun saveCustomize(applyAll: Boolean) {
        // The draft is read before the request starts, so later edits during the network call are
        // not what gets sent.
        val s = _state.value; val d = getSalePrefs(s)
        // Without the settings.manage permission, applyAll is ignored and the layout is kept for
        // this device only.
        if (applyAll && can(s, "settings.manage")) {
            viewModelScope.launch {
                val ok = runCatching { api.setPosSaleLayout(d) }
                if (ok.isSuccess) { _state.update { it.copy(shopSalePrefs = d) }
                    // The device copy is cleared only after the server accepts the layout. On
                    // failure the editor stays open with its draft, and only an error is set.
                    keepSalePrefsOnDevice(null); cancelCustomize() }
                if (ok.exceptionOrNull() != null) _state.update { it.copy(customizeError = tr("Không lưu được bố cục của quán. Thử lại.")) }
            }
        } else { keepSalePrefsOnDevice(d); cancelCustomize() }
    }

    fun resetCustomize(applyAll: Boolean) {
        if (applyAll && can(_state.value, "settings.manage")) {
            viewModelScope.launch {
                val ok = runCatching { api.setPosSaleLayout(null) }
                if (ok.isSuccess) { _state.update { it.copy(shopSalePrefs = null) }
                    keepSalePrefsOnDevice(null); cancelCustomize() }
                if (ok.exceptionOrNull() != null) _state.update { it.copy(customizeError = tr("Không lưu được bố cục của quán. Thử lại.")) }
            }
        } else { keepSalePrefsOnDevice(null); cancelCustomize() }
    }

    // Kéo vạch chia: đang tuỳ biến thì kéo thẳng vào bản nháp, còn không thì coi
    // như một lần chỉnh nhanh — lưu cho máy này.
    fun setPanelPct(pct: Int) {
        // The percentage is clamped to 30..60, so 75 is stored as 60 and 10 as 30.
        val s = _state.value; val v = pct.coerceIn(30, 60)
        // While customizing, only the draft changes. Nothing is persisted until saveCustomize.
        if (s.customizing) setSaleDraft(getSalePrefs(s).copy(panelPct = v))
        else keepSalePrefsOnDevice(getSavedSalePrefs(s).copy(panelPct = v))
    }

    /** Đóng thanh lỗi đang hiện. */
    fun dismissError() = _state.update { it.copy(error = null) }

}
