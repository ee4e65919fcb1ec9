/*
 * Lists each phase a VPN connection can be in as a sealed interface, so a when over the state can
 * be exhaustive without an else branch. Phases that carry no data are data objects. Those with
 * details are data classes: the group name being applied, the groups offered for selection with an
 * optional default id, the server, address, split-tunnel and transport details once connected, and
 * an error with a user message plus an optional technical message.
 */
package com.valdero.vpn.api

import app.settings.model.SplitTunnelMode
import app.settings.model.TransportType
import app.settings.model.VpnGroup
import java.time.Instant

sealed interface VpnConnectionState {
    data object Disconnected : VpnConnectionState

    data object InitialSetup : VpnConnectionState

    data object Preparing : VpnConnectionState

    data class ApplyingVpnGroup(val displayName: String) : VpnConnectionState

    data object Connecting : VpnConnectionState

    data object CreatingTunnel : VpnConnectionState

    data object ValidatingCertificate : VpnConnectionState

    data object Authenticating : VpnConnectionState

    data object WaitingForMfa : VpnConnectionState

    data object ReceivingConfiguration : VpnConnectionState

    data object Reconnecting : VpnConnectionState

    data object Disconnecting : VpnConnectionState

    data object LoadingVpnGroups : VpnConnectionState

    data class WaitingForGroupSelection(
        val groups: List<VpnGroup>,
        val defaultGroupId: String?,
    ) : VpnConnectionState

    data class Connected(
        val connectedAt: Instant,
        val serverAddress: String,
        val assignedAddress: String?,
        val splitTunnelMode: SplitTunnelMode,
        val appsThroughVpn: Int,
        val groupDisplayName: String?,
        val transport: TransportType?,
    ) : VpnConnectionState

    data class Error(
        val code: String,
        val userMessage: String,
        val technicalMessage: String?,
    ) : VpnConnectionState
}
