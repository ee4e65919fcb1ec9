/*
 * Draws the VPN home screen and its parts from a ConnectionUiState. The connection state is mapped
 * two ways. One mapping gives an ErrorHolder phase (Idle, Loading, Ready, Failure), which sets the
 * round connect button's colour, spin and label. The other gives the status line of text. Quick
 * group chips pick a gateway group through onConnect, and the state card, server list and traffic
 * figures follow from data that is already fetched. The only local state is the button animation
 * and which server row is expanded.
 */
package app.vpn2

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.outlined.StarOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.R
import app.settings.model.ErrorHolder
import app.settings.model.Failure
import app.settings.model.Idle
import app.settings.model.Loading
import app.settings.model.Ready
import app.traffic.ServerLoad
import app.traffic.TrafficStats
import app.vpn.components.Badge
import app.vpn.components.DetailRow
import app.vpn.components.Section
import app.vpn.components.SettingsCard
import app.vpn.theme.AppDimens
import app.vpn.theme.IconKind
import app.vpn.theme.LocalAppColors
import com.valdero.vpn.api.VpnConnectionState
import java.util.Locale

/** The gateway's tunnel groups offered as quick choices on the home screen. */
@JvmField
val vpnCountries: List<QuickGroup> = listOf(
    QuickGroup("VPN_Russia", "Russia", "\uD83C\uDDF7\uD83C\uDDFA"),
    QuickGroup("VPN_London", "London", "\uD83C\uDDEC\uD83C\uDDE7"),
    QuickGroup("VPN_Czech", "Czechia", "\uD83C\uDDE8\uD83C\uDDFF"),
    QuickGroup("VPN_Italy", "Italy", "\uD83C\uDDEE\uD83C\uDDF9"),
    QuickGroup("VPN_Uzbekistan", "Uzbekistan", "\uD83C\uDDFA\uD83C\uDDFF"),
)

/** Same list as [vpnCountries], by the name the connected card uses. */
val quickGroups: List<QuickGroup> get() = vpnCountries

/** What the server list does when a server row is tapped. */
fun interface ConnectionManager {
    /**
     * Called with the tapped row's server; ServerList supplies one that expands or collapses that
     * row.
     */
    fun onServerClick(server: ServerLoad)
}

/** The connect button's phase for a connection state. */
internal fun VpnConnectionState.toButtonState(): ErrorHolder = when {
    // Order matters: Connected and Error are tested before the connecting check, so those two
    // states never fall into Loading whatever isConnectingState returns.
    this is VpnConnectionState.Connected -> Ready(this)
    this is VpnConnectionState.Error -> Failure(this)
    // Disconnecting counts as busy too, so the button spins and reads Cancel while the tunnel is
    // stopping; anything left over is Idle.
    isConnectingState(this) || this == VpnConnectionState.Disconnecting -> Loading
    else -> Idle
}

/**
 * The home screen: the connect button, the quick group chips, the state card (connected details
 * or the error), and the account extras (servers load, traffic).
 */
@Composable
fun VpnMainScreen(
    uiState: ConnectionUiState,
    onConnected: () -> Unit,
    onDisconnect: () -> Unit,
    onCancelGroupSelection: () -> Unit,
    onNavigateManualConfig: () -> Unit,
    onNavigateOAuth: () -> Unit,
    onNavigateAdmin: () -> Unit,
    onConnect: (String, String) -> Unit,
    isExpanded: Boolean,
    onSave: (() -> Unit)?,
) {
    val colors = LocalAppColors.current
    val state = uiState.connectionState
    // Computed once per composition for the button; the status line and the chips read the raw
    // state instead.
    val buttonState = state.toButtonState()
    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(AppDimens.screenPadding),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(AppDimens.sectionSpacing),
    ) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(
                stringResource(R.string.app_name),
                Modifier.weight(1f),
                color = colors.textPrimary,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleLarge,
            )
            IconButton(onClick = onNavigateOAuth) {
                Icon(Icons.Filled.AccountCircle, contentDescription = "Account", tint = colors.textSecondary)
            }
            IconButton(onClick = onNavigateManualConfig) {
                Icon(Icons.Filled.Settings, contentDescription = "Settings", tint = colors.textSecondary)
            }
            IconButton(onClick = onNavigateAdmin) {
                Icon(Icons.Filled.Info, contentDescription = "About", tint = colors.textSecondary)
            }
        }
        Box(Modifier.widthIn(max = 360.dp), contentAlignment = Alignment.Center) {
            // Both the idle and the error slot get onConnected; the busy slot gets
            // onCancelGroupSelection while the tunnel waits for a group choice and onDisconnect
            // otherwise.
            ConnectionActionButton(
                buttonState,
                onIdle = onConnected,
                onLoading = if (state is VpnConnectionState.WaitingForGroupSelection) onCancelGroupSelection else onDisconnect,
                onError = onConnected,
            )
        }
        Text(
            statusText(state),
            color = colors.textPrimary,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.titleMedium,
        )
        // Without settings there is no saved group, so no chip is drawn as selected.
        val selectedGroup = uiState.settings?.savedGroupId
        CountryRow(state is VpnConnectionState.Connected) {
            for (group in vpnCountries) {
                // A chip passes its gateway group id and display label to onConnect, the same call
                // whether or not a tunnel is up.
                GroupChip(group, group.id == selectedGroup) { onConnect(group.id, group.label) }
            }
        }
        // On wide layouts the cards are capped at 640 dp so they do not stretch across the screen;
        // otherwise they fill the width.
        val columnModifier = if (isExpanded) Modifier.widthIn(max = 640.dp) else Modifier.fillMaxWidth()
        Column(columnModifier, verticalArrangement = Arrangement.spacedBy(AppDimens.sectionSpacing)) {
            // Keyed on the connection state, so each state change animates from the old card to
            // the new one.
            AnimatedContent(state, label = "state") { shown ->
                VpnStateContent(shown, uiState, onNavigateOAuth, onNavigateManualConfig)(this)
            }
            // The list icon passed here is drawn at the start of every server row.
            ServerList(uiState) {
                Icon(Icons.Filled.List, contentDescription = null, tint = colors.textSecondary)
            }
        }
    }
}

/**
 * The home screen's frame: a header with the screen's actions, the connect toggle and then
 * [content].
 */
@Composable
fun VpnMainScreen(
    state: ConnectionUiState,
    onConnectToggle: () -> Unit,
    onOpenSettings: () -> Unit,
    onOpenLogs: () -> Unit,
    onToggleBookmark: () -> Unit,
    onOpenBookmarks: () -> Unit,
    onOpenFolks: () -> Unit,
    content: @Composable () -> Unit,
    isBookmarked: Boolean,
    modifier: Modifier,
) {
    val colors = LocalAppColors.current
    Column(
        modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(AppDimens.screenPadding),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(AppDimens.sectionSpacing),
    ) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
            // The star is filled and takes the warning colour while bookmarked, and is outlined in
            // the secondary text colour otherwise.
            IconButton(onClick = onToggleBookmark) {
                Icon(
                    if (isBookmarked) Icons.Filled.Star else Icons.Outlined.StarOutline,
                    contentDescription = null,
                    tint = if (isBookmarked) colors.warning else colors.textSecondary,
                )
            }
            IconButton(onClick = onOpenBookmarks) { Icon(Icons.Filled.List, null, tint = colors.textSecondary) }
            IconButton(onClick = onOpenFolks) { Icon(Icons.Filled.People, null, tint = colors.textSecondary) }
            IconButton(onClick = onOpenLogs) { Icon(Icons.Filled.Info, null, tint = colors.textSecondary) }
            IconButton(onClick = onOpenSettings) { Icon(Icons.Filled.Settings, null, tint = colors.textSecondary) }
        }
        Box(Modifier.widthIn(max = 360.dp), contentAlignment = Alignment.Center) {
            // The same toggle fills all three slots, so every tap goes to onConnectToggle and the
            // choice between connecting and stopping is left to it.
            ConnectionActionButton(state.connectionState.toButtonState(), onConnectToggle, onConnectToggle, onConnectToggle)
        }
        Text(statusText(state.connectionState), color = colors.textPrimary, style = MaterialTheme.typography.titleMedium)
        content()
    }
}

/** One line describing [state] under the connect button. */
internal fun statusText(state: VpnConnectionState): String = when (state) {
    // The when is the function's value and has no else, so a new VpnConnectionState fails to
    // compile until it gets a line here; only ApplyingVpnGroup puts data into its text, the
    // group's displayName.
    VpnConnectionState.Disconnected -> "Disconnected"
    VpnConnectionState.InitialSetup -> "Setup required"
    VpnConnectionState.Preparing -> "Preparing…"
    is VpnConnectionState.ApplyingVpnGroup -> "Applying group ${state.displayName}…"
    VpnConnectionState.Connecting -> "Connecting…"
    VpnConnectionState.CreatingTunnel -> "Creating tunnel…"
    VpnConnectionState.ValidatingCertificate -> "Checking certificate…"
    VpnConnectionState.Authenticating -> "Signing in…"
    VpnConnectionState.WaitingForMfa -> "Waiting for the one-time code…"
    VpnConnectionState.ReceivingConfiguration -> "Receiving configuration…"
    VpnConnectionState.Reconnecting -> "Reconnecting…"
    VpnConnectionState.Disconnecting -> "Disconnecting…"
    VpnConnectionState.LoadingVpnGroups -> "Loading groups…"
    is VpnConnectionState.WaitingForGroupSelection -> "Choose a group"
    is VpnConnectionState.Connected -> "Connected"
    is VpnConnectionState.Error -> "Error"
}

/**
 * The round connect button: the gauge ring (spinning while busy) with the action in the middle.
 * A tap connects when idle, stops while busy or connected, and retries after an error.
 */
@Composable
fun ConnectionActionButton(state: ErrorHolder?, onIdle: () -> Unit, onLoading: () -> Unit, onError: () -> Unit) {
    val colors = LocalAppColors.current
    // Only Loading spins the ring; a null state falls into the else branches below and looks the
    // same as Idle.
    val busy = state == Loading
    val target = when (state) {
        is Ready -> colors.success
        is Failure -> colors.error
        Loading -> colors.accent
        else -> colors.primary
    }
    // The glow colour fades to each new target over 500 ms instead of jumping.
    val startColor = animateColorAsState(target, tween(500), label = "glow")
    // The ring only spins (and asks for frames) while busy.
    val rotation: State<Float> = if (busy) {
        // One full turn every 2.6 s at constant speed, restarting from 0 each turn.
        rememberInfiniteTransition(label = "ring").animateFloat(
            0f,
            360f,
            infiniteRepeatable(tween(2600, easing = LinearEasing), RepeatMode.Restart),
            label = "rotation",
        )
    } else {
        // When idle the angle is a fixed 0, so the ring rests at its start position.
        remember { mutableFloatStateOf(0f) }
    }
    // The ring fades from 30 % opacity at both ends to full colour in the middle.
    val ringColors = listOf(target.copy(alpha = 0.3f), target, target.copy(alpha = 0.3f))
    // Rebuilt only when the phase or one of the callbacks changes, so it never holds stale
    // callbacks.
    val onClick = remember(state, onIdle, onLoading, onError) { StateDispatcher(state, onIdle, onLoading, onError) }
    // Ready reads Disconnect, Failure reads Retry, Loading reads Cancel, and Idle or null reads
    // Connect; the same text is the accessibility click label.
    val label = when (state) {
        is Ready -> "Disconnect"
        is Failure -> "Retry"
        Loading -> "Cancel"
        else -> "Connect"
    }
    // The button is 78 % of the available width, square and clipped to a circle; inside the home
    // screen's 360 dp box that is about 281 dp across.
    Box(
        Modifier
            .fillMaxWidth(0.78f)
            .aspectRatio(1f)
            .clip(CircleShape)
            .clickable(onClickLabel = label) { onClick() },
        contentAlignment = Alignment.Center,
    ) {
        Canvas(Modifier.fillMaxSize(), GaugeCanvas(1f, ringColors, busy, state, startColor, rotation))
        // The gauge's face is dark navy in every theme, so the label is always light.
        Text(label, color = Color.White, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleLarge)
    }
}

/** The quick group chips, in a horizontally scrolling row; while connected a pick reconnects. */
@Composable
fun CountryRow(connected: Boolean, icon: @Composable () -> Unit) {
    val colors = LocalAppColors.current
    // While connected the caption warns that a pick reconnects; the chips come from the icon slot
    // and scroll sideways when they overflow.
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(AppDimens.xs)) {
        Text(
            if (connected) "Switch group (reconnects)" else "Group",
            color = colors.textSecondary,
            style = MaterialTheme.typography.labelMedium,
        )
        Row(
            Modifier.horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(AppDimens.sm),
        ) {
            icon()
        }
    }
}

/**
 * A pill-shaped chip with the flag and the label; when selected it gets an accent border, a 14 %
 * accent tint and accent text, and outline and surface colours otherwise.
 */
@Composable
private fun GroupChip(group: QuickGroup, selected: Boolean, onClick: () -> Unit) {
    val colors = LocalAppColors.current
    Row(
        Modifier
            .clip(CircleShape)
            .border(1.dp, if (selected) colors.accent else colors.outline, CircleShape)
            .background(if (selected) colors.accent.copy(alpha = 0.14f) else colors.surface)
            .clickable(onClick = onClick)
            .padding(horizontal = AppDimens.md, vertical = AppDimens.sm),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(group.flag, style = MaterialTheme.typography.titleMedium)
        Spacer(Modifier.width(6.dp))
        // maxLines = 1 keeps every chip one line high inside the scrolling row.
        Text(
            group.label,
            color = if (selected) colors.accent else colors.textPrimary,
            maxLines = 1,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

/** The card with the details of a live connection. */
@Composable
fun ConnectedContent(uiState: ConnectionUiState, connected: VpnConnectionState.Connected) {
    val colors = LocalAppColors.current
    // ConnectedCard returns the card's content, and the trailing (this) runs it in the card's
    // content scope.
    SettingsCard(Modifier.fillMaxWidth()) {
        ConnectedCard(connected, uiState, colors)(this)
    }
}

/** The card for a failed connection, with its two follow-up actions. */
@Composable
fun ErrorContent(error: VpnConnectionState.Error, onPrimaryClick: () -> Unit, onSecondaryClick: () -> Unit) {
    val colors = LocalAppColors.current
    SettingsCard(Modifier.fillMaxWidth()) {
        ErrorCard(error, colors, onPrimaryClick, onSecondaryClick)(this)
    }
}

/** Today's traffic and the monthly totals from the account API. */
@Composable
fun TrafficSection(traffic: TrafficStats) {
    val colors = LocalAppColors.current
    Spacer(Modifier.height(AppDimens.sm))
    Text("Traffic", color = colors.cardTitleText, style = MaterialTheme.typography.labelMedium)
    // Without data only the heading and a placeholder are drawn; the early return skips everything
    // else.
    if (!traffic.hasData) {
        Text("No traffic recorded yet", color = colors.textMuted, style = MaterialTheme.typography.bodySmall)
        return
    }
    val today = traffic.today
    // An empty date drops the brackets and gives plain "Today".
    DetailRow(if (today.date.isNotEmpty()) "Today (${today.date})" else "Today", "↓ ${mb(today.downloadMb)}  ↑ ${mb(today.uploadMb)}")
    DetailRow("Sessions today", today.sessions.toString())
    UsageLegend()
    // Bars are scaled to the busiest month: max is its download plus upload, or 1.0 when there are
    // no months or all are zero, so the divisions below never divide by zero.
    val max = traffic.monthly.maxOfOrNull { it.downloadMb + it.uploadMb }?.takeIf { it > 0.0 } ?: 1.0
    for (month in traffic.monthly) {
        val total = month.downloadMb + month.uploadMb
        DetailRow(String.format(Locale.ROOT, "%04d-%02d", month.year, month.month), mb(total))
        Row(Modifier.fillMaxWidth().height(6.dp).clip(RoundedCornerShape(3.dp)).background(colors.outline.copy(alpha = 0.3f))) {
            // Example: with max 1000 MB, a month with 300 down and 200 up gets weights 0.3 and 0.2
            // and a 0.5 spacer; the busiest month fills the row and gets no spacer.
            val down = (month.downloadMb / max).toFloat()
            val up = (month.uploadMb / max).toFloat()
            // Compose rejects a weight of zero, so empty parts are left out instead of being given
            // weight 0.
            if (down > 0f) Box(Modifier.weight(down).fillMaxSize().background(colors.primary))
            if (up > 0f) Box(Modifier.weight(up).fillMaxSize().background(colors.accent))
            val rest = 1f - down - up
            if (rest > 0f) Spacer(Modifier.weight(rest))
        }
    }
}

/**
 * Values from 1024 MB up are shown in GB with two decimals, so 1536.0 gives "1.50 GB"; smaller
 * ones are shown as MB with one decimal, so 512.0 gives "512.0 MB".
 */
private fun mb(value: Double): String =
    if (value >= 1024.0) String.format(Locale.ROOT, "%.2f GB", value / 1024.0) else String.format(Locale.ROOT, "%.1f MB", value)

/** The colour key of the monthly bars. */
@Composable
fun UsageLegend() {
    val colors = LocalAppColors.current
    Row(horizontalArrangement = Arrangement.spacedBy(AppDimens.md)) {
        // The same colours as the bars: primary for download, accent for upload.
        LabeledValue(colors.primary, "Download")
        LabeledValue(colors.accent, "Upload")
    }
}

/** A colour dot with its label. */
@Composable
@JvmName("LabeledValue")
fun LabeledValue(color: Color, label: String) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.size(8.dp).clip(CircleShape).background(color))
        Spacer(Modifier.width(AppDimens.xs))
        Text(label, color = LocalAppColors.current.textSecondary, style = MaterialTheme.typography.bodySmall)
    }
}

/** The servers and their load as the account API reports them; a tap shows a server's details. */
@Composable
fun ServerList(state: ConnectionUiState, content: @Composable () -> Unit) {
    // serversLoad is cast to a list of ServerLoad; when it is null the function returns and no
    // section is drawn, while an empty list draws the section with a placeholder.
    @Suppress("UNCHECKED_CAST")
    val servers = state.serversLoad as List<ServerLoad>? ?: return
    // The id of the single expanded server, or null; rememberSaveable keeps it when the activity
    // is recreated, as on rotation.
    var expanded by rememberSaveable { mutableStateOf<String?>(null) }
    // Tapping the open server collapses it, and tapping another opens that one and closes the
    // first.
    val action = remember { ConnectionManager { server -> expanded = if (expanded == server.id) null else server.id } }
    Section("Servers") {
        if (servers.isEmpty()) {
            Text("No servers reported", color = LocalAppColors.current.textMuted, style = MaterialTheme.typography.bodySmall)
        }
        for (server in servers) {
            // The third argument is whether this row is expanded and the fourth whether the tunnel
            // is connected, so rows can only be tapped open while connected.
            ServerItem(server, action, server.id == expanded, state.connectionState is VpnConnectionState.Connected, content)
        }
    }
}

/** One server: title, load level and bar; [connected] expands it with rates and host load. */
@Composable
fun ServerItem(server: ServerLoad, action: ConnectionManager, connected: Boolean, enabled: Boolean, icon: @Composable () -> Unit) {
    val colors = LocalAppColors.current
    // Any level other than the four listed, unknown strings included, colours the row as healthy.
    val levelColor = when (server.level) {
        "high", "critical" -> colors.error
        "medium", "elevated" -> colors.warning
        else -> colors.success
    }
    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .clickable(enabled = enabled) { action.onServerClick(server) }
            .padding(vertical = AppDimens.xs),
        verticalArrangement = Arrangement.spacedBy(AppDimens.xs),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(AppDimens.sm)) {
            icon()
            Text(server.title, Modifier.weight(1f), color = colors.textPrimary, style = MaterialTheme.typography.bodyMedium)
            // The badge uses the connected kind only when the level colour is success; medium and
            // high levels both get the danger kind.
            Badge("${server.load}%", if (levelColor == colors.success) IconKind.Connected else IconKind.Danger)
        }
        // load is a percentage, so 45 becomes a bar filled to 0.45.
        LinearProgressIndicator(
            progress = { server.load / 100f },
            modifier = Modifier.fillMaxWidth(),
            color = levelColor,
            trackColor = colors.outline.copy(alpha = 0.3f),
        )
        // Rates and host load are shown only for the expanded row.
        if (connected) {
            DetailRow("↓ / ↑", "${rate(server.rxBps)} / ${rate(server.txBps)}")
            // CPU and memory percentages are rounded to whole numbers, so 37.6 shows as "38%".
            DetailRow("CPU / RAM", String.format(Locale.ROOT, "%.0f%% / %.0f%%", server.cpuPct, server.memPct))
        }
    }
}

/**
 * Uses decimal units. From 1,000,000 bit/s up it shows Mbit/s with one decimal (2,500,000 gives
 * "2.5 Mbit/s"). From 1,000 up it shows whole kbit/s (12,000 gives "12 kbit/s"). Anything lower is
 * shown raw (999 gives "999 bit/s").
 */
private fun rate(bitsPerSecond: Long): String = when {
    bitsPerSecond >= 1_000_000 -> String.format(Locale.ROOT, "%.1f Mbit/s", bitsPerSecond / 1_000_000.0)
    bitsPerSecond >= 1_000 -> String.format(Locale.ROOT, "%.0f kbit/s", bitsPerSecond / 1_000.0)
    else -> "$bitsPerSecond bit/s"
}
