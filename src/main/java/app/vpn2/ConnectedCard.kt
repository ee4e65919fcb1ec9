/*
 * Renders the details of a live VPN connection into a caller's column. The header row holds
 * status, transport and country badges. Below it, DetailRow entries show duration, transport,
 * server, addresses, group, split mode and app count, then an optional traffic section and
 * certificate hash. Facts about the tunnel come from the Connected state, while time, settings,
 * public IP, traffic and hash come from ConnectionUiState. All colours come from the AppColors
 * value held in the field named dimens.
 */
package app.vpn2

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.settings.model.TransportType
import app.vpn.components.Badge
import app.vpn.components.DetailRow
import app.vpn.theme.AppColors
import app.vpn.theme.AppDimens
import app.vpn.theme.IconKind
import com.valdero.R
import com.valdero.vpn.api.VpnConnectionState

class ConnectedCard(val connected: VpnConnectionState.Connected, val uiState: ConnectionUiState, val dimens: AppColors) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        with(scope) {
            // isDtls drives both the header badge icon and the colour of the transport row:
            // success for DTLS, warning for anything else.
            val isDtls = connected.transport == TransportType.DTLS
            val modifier = Modifier
            val rowModifier = modifier.fillMaxWidth()
            val spacing = AppDimens.itemSpacing
            // Header row with the status badges
            Row(rowModifier, Arrangement.spacedBy(spacing), Alignment.CenterVertically) {
            Badge("Connected", IconKind.Connected)
            Badge(
                when (connected.transport) {
                    TransportType.DTLS -> "DTLS"
                    else -> "TLS"
                },
                if (isDtls) IconKind.Secure else IconKind.Info,
            )
            val groupDisplayName = connected.groupDisplayName
            if (groupDisplayName != null) {
                // Country badge derived from the group name
                val lower = groupDisplayName.lowercase()
                // The checks run in order and the first match wins, so "London_Main" lowercases to
                // "london_main", contains "london" and gives "UK". A name matching nothing falls
                // back to its first three characters uppercased, so "Frankfurt" gives "FRA".
                val countryCode = if (lower.contains("russia") || lower.endsWith("_ru") || lower.contains("_ru_")) {
                    "RU"
                } else if (lower.contains("london") || lower.contains("uk")) {
                    "UK"
                } else if (lower.contains("czech") || lower.contains("cz")) {
                    "CZ"
                } else if (lower.contains("ital") || lower.contains("_it") || lower.contains("amnesia")) {
                    "IT"
                } else if (lower.contains("uzbek") || lower.contains("uz")) {
                    "UZ"
                } else {
                    groupDisplayName.take(3).uppercase()
                }
                Badge(countryCode, IconKind.Info)
            }
            }
            Spacer(modifier.height(AppDimens.sectionSpacing))
            val durationLabel = stringResource(R.string.connected_duration)
            val state = uiState
            val elapsed = state.elapsedSeconds
            // Worked example: elapsed 3725 gives hours 1, minutes 2, seconds 5, shown as
            // "1:02:05". Elapsed 125 gives hours 0, so the short form "02:05" is used.
            val hours = elapsed / 3600
            val minutes = elapsed % 3600 / 60
            val seconds = elapsed % 60
            val duration = if (hours > 0L) {
                String.format("%d:%02d:%02d", hours, minutes, seconds)
            } else {
                String.format("%02d:%02d", minutes, seconds)
            }
            val colors = dimens
            DetailRow(durationLabel, duration, colors.primary)
            val transportTitle = stringResource(R.string.connected_transport)
            val transportValue = when (connected.transport) {
                TransportType.DTLS -> "DTLS"
                else -> "TLS"
            }
            val secureColor = colors.success
            DetailRow(transportTitle, transportValue, if (isDtls) secureColor else colors.warning)
            // No colour is passed here, so the server and assigned-address rows use DetailRow's
            // default colour.
            DetailRow(stringResource(R.string.connected_server), connected.serverAddress)
            val assignedAddress = connected.assignedAddress
            if (assignedAddress != null) {
                DetailRow(stringResource(R.string.connected_assigned_address), assignedAddress)
            }
            val settings = state.settings
            val publicIp = state.publicIp
            if (publicIp != null) {
                // With null settings the id is null, and no group can match because QuickGroup.id
                // is a non-null String. The flag is then empty and only the bare IP is shown.
                val selectedGroupId = settings?.savedGroupId
                val group = quickGroups.firstOrNull { it.id == selectedGroupId }
                val flag = group?.flag ?: ""
                // A found flag is joined to the IP with two spaces.
                DetailRow(stringResource(R.string.connected_public_ip), if (flag.isNotEmpty()) "$flag  $publicIp" else publicIp, secureColor)
            }
            // The badge shows only a short code, while this row shows the full group name.
            val groupName = connected.groupDisplayName
            if (groupName != null) {
                DetailRow(stringResource(R.string.connected_group), groupName)
            }
            val splitTitle = stringResource(R.string.connected_split_tunnel)
            val splitTunnelMode = connected.splitTunnelMode
            // This relies on the enum order of the split tunnel mode. Any fourth value throws.
            val splitValue = when (splitTunnelMode.ordinal) {
                0 -> stringResource(R.string.split_mode_all)
                1 -> stringResource(R.string.split_mode_only)
                2 -> stringResource(R.string.split_mode_except)
                else -> {
                    throw NoWhenBranchMatchedException()
                }
            }
            DetailRow(splitTitle, splitValue)
            // The app count is shown as a plain decimal string.
            DetailRow(stringResource(R.string.connected_apps_through_vpn), connected.appsThroughVpn.toString())
            val traffic = state.traffic
            if (traffic != null) {
                TrafficSection(traffic)
            }
            // The hash block needs all three conditions: settings present, advanced info switched
            // on and a non-null hash. The null check smart-casts certSha256 for the Text call
            // below.
            if (settings != null && settings.showAdvancedInfo && state.certSha256 != null) {
                Spacer(modifier.height(AppDimens.itemSpacing))
                val labelStyle = MaterialTheme.typography.labelMedium
                Text("SHA-256", color = colors.textMuted, style = labelStyle)
                val hashStyle = MaterialTheme.typography.bodySmall
                Text(state.certSha256, color = colors.textSecondary, style = hashStyle)
            }
        }
    }
}
