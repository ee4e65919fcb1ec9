/*
 * Reacts to VPN connection states from the view model's manager flow, but only while the view
 * model's connecting flag is set. Connected marks setup as completed in the settings, clears the
 * flag, submitting and the error. Error clears the flag and shows the state's user message.
 */
package vpn.setup

import app.settings.SetSetupCompleted
import com.valdero.vpn.api.VpnConnectionState
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/**
 * Следит за состоянием VPN во время подключения:
 * при успехе сохраняет настройку, при ошибке показывает сообщение.
 */
internal class ConnectionStateCollector(
    private val viewModel: SetupViewModel
) : FlowCollector<VpnConnectionState> {

    override suspend fun emit(value: VpnConnectionState) {
        handleState(value)
    }

    private suspend fun handleState(value: VpnConnectionState) {
        // States are ignored unless a submit has set connecting, so a Connected state seen at
        // startup doesn't mark setup as completed.
        if (!viewModel.connecting) return

        when (value) {
            is VpnConnectionState.Connected -> {
                viewModel.settings.updateGroups(SetSetupCompleted(true, null))
                // Clearing the flag makes later states, such as a following Error, leave the form
                // as it is.
                viewModel.connecting = false
                updateError(null)
            }
            is VpnConnectionState.Error -> {
                viewModel.connecting = false
                updateError(value.userMessage)
            }
            else -> Unit
        }
    }

    private fun updateError(message: String?) {
        viewModel.mutableState.update { it.copy(submitting = false, errorMessage = message) }
    }
}
