package app.vpn.ui

import androidx.lifecycle.viewModelScope
import app.ui.screens.Checking
import app.ui.screens.DownloadingState
import app.ui.screens.UpdateViewModel
import kotlinx.coroutines.launch

/**
 * Runs one of two deferred actions picked by kind; payload must match that kind's expected type or
 * the cast throws ClassCastException.
 */
class VpnDeferredAction(val kind: Int, val payload: Any?) : Function0<Unit> {
    override fun invoke() {
        when (kind) {
            0 -> {
                val vm = payload as UpdateViewModel
                // Skips a new check while one is running or while a download is running, so a
                // tap never restarts an in-progress download.
                if (vm.state.value !is Checking && vm.state.value !is DownloadingState) {
                    vm.viewModelScope.launch { vm.checkUpdates(true) }
                }
            }
            else -> {
                // Any kind other than 0 treats payload as a two-string selection callback.
                val onSelect = payload as (rootType: String, rootName: String) -> Unit
                onSelect("VPN_Russia", "Россия")
            }
        }
    }
}
