package app.vpn.manager

import com.valdero.vpn.api.VpnConnectionState

/**
 * True while a connection is under way: from preparing up to, not including, Connected, the
 * waits for the user's group choice or MFA code included.
 */
fun isTunnelActive(state: VpnConnectionState): Boolean = when (state) {
    is VpnConnectionState.Preparing,
    is VpnConnectionState.ApplyingVpnGroup,
    is VpnConnectionState.Connecting,
    is VpnConnectionState.CreatingTunnel,
    is VpnConnectionState.ValidatingCertificate,
    is VpnConnectionState.Authenticating,
    is VpnConnectionState.WaitingForMfa,
    is VpnConnectionState.ReceivingConfiguration,
    is VpnConnectionState.Reconnecting,
    is VpnConnectionState.LoadingVpnGroups,
    is VpnConnectionState.WaitingForGroupSelection,
    -> true
    is VpnConnectionState.Disconnected,
    is VpnConnectionState.InitialSetup,
    is VpnConnectionState.Disconnecting,
    is VpnConnectionState.Connected,
    is VpnConnectionState.Error,
    -> false
}
