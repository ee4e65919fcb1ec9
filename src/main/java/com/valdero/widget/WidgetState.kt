/*
 * Shared helpers for the tile and the widget, which get nothing injected. connectionManager
 * reaches the singleton VpnConnectionManager through the application's generated component.
 * stateLabel maps a connection state to its string resource.
 */
package com.valdero.widget

import android.content.Context
import app.di.ApplicationComponent
import app.vpn.manager.VpnConnectionManager
import app.vpn.manager.isTunnelActive
import com.valdero.R
import com.valdero.vpn.api.VpnConnectionState
import dagger.hilt.android.internal.Contexts
import dagger.hilt.internal.GeneratedComponentManagerHolder

/** The singleton connection manager, from the application's component. */
internal fun connectionManager(context: Context): VpnConnectionManager {
    val app = Contexts.getApplication(context.applicationContext) as GeneratedComponentManagerHolder
    return (app.generatedComponent() as ApplicationComponent).vpnManagerProvider.get()
}

/** The short state text the tile and the widget show. */
internal fun stateLabel(context: Context, state: VpnConnectionState): String = context.getString(
    when {
        state is VpnConnectionState.Connected -> R.string.state_connected
        state is VpnConnectionState.Error -> R.string.state_error
        // This is checked before isTunnelActive, so Disconnecting keeps its own text whatever
        // isTunnelActive says about it.
        state is VpnConnectionState.Disconnecting -> R.string.disconnecting
        isTunnelActive(state) -> R.string.connecting
        else -> R.string.state_disconnected
    },
)
