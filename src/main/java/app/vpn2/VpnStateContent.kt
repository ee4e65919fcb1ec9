/*
 * Chooses what to show from the connection state. Connected passes uiState to ConnectedContent,
 * and Error passes both click callbacks to ErrorContent. Every other state, null included, renders
 * nothing.
 */
package app.vpn2

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import com.valdero.vpn.api.VpnConnectionState

class VpnStateContent(val connectionState: VpnConnectionState?, val uiState: ConnectionUiState, val onPrimaryClick: () -> Unit, val onSecondaryClick: () -> Unit) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope) {
        val state = connectionState
        if (state is VpnConnectionState.Connected) {
            ConnectedContent(uiState, state)
        } else if (state is VpnConnectionState.Error) {
            ErrorContent(state, onPrimaryClick, onSecondaryClick)
        }
    }
}
