/*
 * Backs a quick-settings tile that mirrors and toggles the VPN held by the singleton connection
 * manager. Listening and each click redraw the tile from the manager's current state. A click
 * stops or starts the tunnel through that manager. If VpnService.prepare still wants consent, it
 * opens MainActivity with the connect extra instead.
 */
package com.valdero.widget

import android.app.PendingIntent
import android.content.Intent
import android.net.VpnService
import android.os.Build
import android.service.quicksettings.Tile
import android.service.quicksettings.TileService
import app.vpn.manager.isTunnelActive
import com.valdero.R
import com.valdero.ui.MainActivity
import com.valdero.vpn.api.VpnConnectionState

/**
 * Quick-settings tile: shows the connection state; a click disconnects a running or starting
 * tunnel and connects otherwise. Without VPN consent the app is opened to ask for it.
 */
class RknVpnTileService : TileService() {

    override fun onStartListening() {
        super.onStartListening()
        updateTile()
    }

    override fun onClick() {
        super.onClick()
        val manager = connectionManager(this)
        val state = manager.state.value
        when {
            // This is the same running test that updateTile uses for STATE_ACTIVE, so what the
            // tile shows matches what a click does.
            state is VpnConnectionState.Connected || isTunnelActive(state) -> manager.stopTunnel()
            // prepare returns null only when consent is already granted. Otherwise the consent
            // dialog must be shown from the app, so the else branch opens it.
            VpnService.prepare(this) == null -> manager.startTunnel()
            else -> openAppToConnect()
        }
        updateTile()
    }

    private fun openAppToConnect() {
        val intent = Intent(this, MainActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .putExtra(RknVpnWidgetProvider.EXTRA_CONNECT, true)
        // From API 34 the PendingIntent overload is used. Older versions take the plain Intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            startActivityAndCollapse(
                PendingIntent.getActivity(
                    this, 0, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
                ),
            )
        } else {
            @Suppress("DEPRECATION")
            startActivityAndCollapse(intent)
        }
    }

    private fun updateTile() {
        // With no bound tile object there is nothing to redraw.
        val tile = qsTile ?: return
        val state = connectionManager(this).state.value
        tile.state = if (state is VpnConnectionState.Connected || isTunnelActive(state)) {
            Tile.STATE_ACTIVE
        } else {
            Tile.STATE_INACTIVE
        }
        tile.label = getString(R.string.app_name)
        // Tile subtitles exist from API 29. Older versions show only the label.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            tile.subtitle = stateLabel(this, state)
        }
        tile.updateTile()
    }
}
