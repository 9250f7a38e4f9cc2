package co.velrario.pos

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Máy in: máy in trong máy (kiểm tra, in thử), tự in hoá đơn của chi nhánh, máy này làm máy chủ in phiếu bếp
 * (bật/tắt, kích hoạt bằng mã) và danh sách máy in bếp.
 */
@Composable
fun PrintersScreen(state: PosState, vm: PosViewModel) {
    val hint: @Composable (String) -> Unit = {
        Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
    }
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopCenter) {
      Column(
        Modifier.widthIn(max = 600.dp).fillMaxWidth().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // Máy in trong máy (Sunmi): trạng thái lúc vào tab, kiểm tra lại và in thử.
        Text(tr("Máy in trên máy này"), fontWeight = FontWeight.SemiBold)
        hint(if (state.printerReady) tr("Đã nhận máy in Sunmi (khổ 58 mm)")
            else tr("Không thấy máy in tích hợp (chỉ máy Sunmi có máy in mới in được từ app)"))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedButton({ vm.recheckPrinter() }, Modifier.height(48.dp)) { Text(tr("Kiểm tra lại")) }
            Button({ vm.testPrint() }, Modifier.height(48.dp)) { TestPrintLabel() }
        }

        // Tự in hoá đơn: cài đặt của chi nhánh, lưu lên server.
        Row(Modifier.toggleable(state.autoPrint, onValueChange = SetAutoPrint(vm)), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(tr("Tự in hoá đơn sau khi thanh toán"))
                hint(tr("Cài đặt chung của chi nhánh (giống Admin → Cài đặt)"))
            }
            Switch(checked = state.autoPrint, onCheckedChange = null)
        }

        // Máy này làm máy chủ in phiếu bếp; đang chạy thì hiện số phiếu đã in và lỗi gần nhất.
        Row(Modifier.toggleable(state.printHost, onValueChange = SetPrintHost(vm)), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(tr("Máy chủ in (phiếu bếp)"), fontWeight = FontWeight.SemiBold)
                hint(tr("Máy này in phiếu bếp của mọi đơn (kiosk, web, POS) ra máy in bếp qua LAN / Wi-Fi, Bluetooth, USB hoặc máy in trong máy. Chạy nền cả khi tắt màn hình, đóng app hay khởi động lại máy."))
            }
            Switch(checked = state.printHost, onCheckedChange = null)
        }
        state.printHostStatus?.let { s ->
            hint(tr("Đã in {0} phiếu · lỗi {1}", s.printed, s.failed))
            s.notice?.let { hint(it) }
            s.lastError?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
        }
        PrintHostActivation(state, vm)

        KitchenPrintersSection(state, vm)
      }
    }
}
