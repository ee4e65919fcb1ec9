/*
 * Snapshot of connection-screen data. Readers check each nullable field and skip the matching UI
 * when it is null.
 */
package app.vpn2

import app.settings.AppSettings
import app.traffic.TrafficStats
import com.valdero.vpn.api.VpnConnectionState

data class ConnectionUiState(val connectionState: VpnConnectionState, val settings: AppSettings?, val elapsedSeconds: Long, val certSubject: String?, val certSha256: String?, val traffic: TrafficStats?, val publicIp: String?, val serversLoad: List<*>?)
