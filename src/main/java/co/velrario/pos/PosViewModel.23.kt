package co.velrario.pos

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import co.velrario.pos.data.ApiClient
import co.velrario.pos.data.ApiException
import co.velrario.pos.data.LinkTeyaBranchInput
import co.velrario.pos.data.TeamMemberDto
import co.velrario.pos.data.TeamPunchInput
import co.velrario.pos.data.TeyaPrintInput
import co.velrario.pos.data.TeyaStoreDto
import co.velrario.pos.data.TeyaTerminalDto
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class PosViewModel(private val api: ApiClient) : ViewModel() {

    private companion object

    private val _state = MutableStateFlow(PosState())
    // Teya terminal linking for a branch.
    fun linkTeyaTerminal(branchId: String, store: TeyaStoreDto?, terminal: TeyaTerminalDto?) = launchBusy {
        api.teyaLinkBranch(
            branchId,
            LinkTeyaBranchInput(
                teyaStoreId = store?.storeId,
                teyaStoreName = store?.name,
                teyaTerminalId = terminal?.terminalId,
                teyaTerminalName = terminal?.name
            )
        ).let { afterTeyaChange(it) }
    }

    /**
     * Both flags default to null, so a caller can pass only one of them.
     */
    fun setTeyaPrint(branchId: String, printReceipt: Boolean? = null, printSalesReceipt: Boolean? = null) = launchBusy {
        api.teyaSetPrint(branchId, TeyaPrintInput(printReceipt, printSalesReceipt)).let { afterTeyaChange(it) }
    }

    // --- Account / security -------------------------------------------------
    private fun reloadMe() {
        // A failed reload is ignored, so the state keeps the previous me.
        viewModelScope.launch { runCatching { api.me() }.onSuccess { me -> _state.update { it.copy(me = me) } } }
    }

    private fun accountCall(wrong: String?, done: (String) -> Unit, call: suspend () -> Unit) {
        // An empty string tells the caller the call succeeded. Failures are mapped through
        // settingsMessage, with wrong as the text for a bad current credential.
        viewModelScope.launch { runCatching { call() }.fold({ done("") }, { done(it.settingsMessage(wrong)) }) }
    }

    fun requestPasswordReset(email: String, done: (String) -> Unit) =
        accountCall(null, done) { api.requestPasswordReset(email) }

    fun changePassword(current: String, new: String, done: (String) -> Unit) =
        accountCall(tr("Mật khẩu hiện tại không đúng"), done) { api.changePassword(current, new) }

    /** Set (no currentPin) or change the PIN, then reload /me. */
    fun setPin(pin: String, currentPin: String?, done: (String) -> Unit) =
        accountCall(if (currentPin != null) tr("PIN hiện tại không đúng") else null, done) { api.setPin(pin, currentPin); reloadMe() }

    // --- Team clock in/out by PIN -------------------------------------------
    // PIN mismatch is a 401/403; reported via the callback.
    fun punch(member: TeamMemberDto, pin: String, action: String, done: (String?) -> Unit) {
        viewModelScope.launch {
            try {
                api.punch(TeamPunchInput(member.id, pin, action))
                // An exception from loadTeam also lands in the catch below, so a punch that was
                // recorded can still be reported with an error message.
                loadTeam()
                done(null)
            } catch (e: CancellationException) {
                // Cancellation must propagate rather than reach the generic catch below, or a
                // cancelled punch would be reported to the callback as an error.
                throw e
            } catch (e: Exception) {
                // Only 401 and 403 mean a wrong PIN; other failures keep their own message.
                val msg = if (e is ApiException && (e.status == 401 || e.status == 403)) tr("PIN không đúng") else e.userMessage()
                done(msg)
            }
        }
    }

}
