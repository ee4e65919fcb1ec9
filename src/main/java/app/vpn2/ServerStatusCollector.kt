/*
 * Reacts to VPN status changes, using each new status together with the one before it. CONNECTED
 * starts polling and load and exit-IP lookups. Any other status stops the polling and clears those
 * values.
 */
package app.vpn2

import kotlinx.coroutines.flow.distinctUntilChanged

suspend fun ServerStatusCollector(owner: VpnViewModel) {
    owner.manager.statusFlow.withPrevious().distinctUntilChanged().collect { (previous, current) ->
        if (current != VpnConnectionStatus.CONNECTED) {
            owner.cancelLiveTrafficPolling()
            owner.cancelServerStatusPolling()
            owner._liveServerStatus.value = null
            owner._activeServerLoad.value = null
            owner._exitIp.value = null
            // Only a full disconnect drops the server selection, so other non-connected states
            // keep the user's choice.
            if (current == VpnConnectionStatus.DISCONNECTED) {
                owner.hasUserSelection.value = false
                owner.selectedServerName.value = null
            }
            // For example, CONNECTED to DISCONNECTED clears the token, while DISCONNECTING to
            // DISCONNECTED keeps it.
            if (current == VpnConnectionStatus.DISCONNECTED && previous != VpnConnectionStatus.DISCONNECTING) {
                owner.manager.clearToken()
            }
        } else {
            owner.startLiveTrafficPolling()
            owner.startServerStatusPolling()
            owner.loadActiveServerLoad()
            owner.resolveExitIp()
        }
    }
}
