package app.vpn2

import android.content.Intent
import androidx.core.content.ContextCompat
import com.valdero.vpn.api.VpnConnectionState
import com.valdero.vpn.service.NativeVpnService
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Saves the group. If the tunnel is connected or connecting, stops it, waits up to 12s
 * for it to go down and then connects with the new group; otherwise calls [onDisconnected].
 */
suspend fun VpnViewModel.connectWithGroup(groupId: String, groupLabel: String, onDisconnected: () -> Unit) {
    // Save the group and set the groupId on the manager
    val serverHost = settingsRepo.groups.first().server
    settingsRepo.saveGroup(serverHost, groupId, groupLabel)
    manager.setSavedGroupName(groupId)

    val current = manager.state.value
    val isConnected = current is VpnConnectionState.Connected
    val isConnecting = isConnectingState(current)

    // Nothing to restart, so the caller decides how to connect with the newly saved group.
    if (!isConnected && !isConnecting) {
        onDisconnected()
        return
    }

    manager.stopTunnel()
    // On timeout the result is null and the code carries on anyway, so reconnect is attempted even
    // if the tunnel never reported disconnected.
    withTimeoutOrNull(12_000L) {
        manager.state.first { isDisconnectedState(it) }
    }
    // Short pause after the down state before starting the service again.
    delay(500)

    // Set again after the stop, in case stopping the tunnel altered the saved group name.
    manager.setSavedGroupName(groupId)
    val ctx = manager.appContext
    val stateFlow = manager.state
    // Re-checked because the state may have changed during the wait; a second connect is sent only
    // when idle.
    if (!isConnectingState(stateFlow.value) && stateFlow.value !is VpnConnectionState.Connected) {
        ContextCompat.startForegroundService(
            ctx,
            Intent(ctx, NativeVpnService::class.java).setAction("com.valdero.action.CONNECT")
        )
    } else {
        manager.logger.d(
            "VpnConnectionManager",
            "connectWithCurrentGroup ignored: already ${stateFlow.value::class.simpleName}",
        )
    }
}

/** Entry point used by the home route. */
suspend fun ConnectWithGroup(owner: VpnViewModel, groupId: String, groupLabel: String, onDisconnected: () -> Unit) =
    owner.connectWithGroup(groupId, groupLabel, onDisconnected)
