/*
 * Engine events form one set of data types behind a marker interface, and consumers tell them
 * apart by type. Events that carry no payload are data objects, and a transport switch defaults to
 * TLS.
 */
package app.settings.model

import com.valdero.vpn.api.VpnConnectionState

/** Events a [app.vpn.engine.VpnEngine] emits while it connects and runs a session. */
interface VpnEvent

data class StateChangeEvent(val state: VpnConnectionState) : VpnEvent

data class GroupsReceivedEvent(val groups: List<VpnGroup>, val defaultGroupId: String?) : VpnEvent

data class GroupResolvedEvent(val group: VpnGroup, val auto: Boolean) : VpnEvent

data object MfaRequiredEvent : VpnEvent

data class TransportSwitchedEvent(val transport: TransportType = TransportType.TLS) : VpnEvent

data object IgnoredEvent : VpnEvent

data class FinishEvent(val status: ConnectionStatus) : VpnEvent
