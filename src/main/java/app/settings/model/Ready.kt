package app.settings.model

import com.valdero.vpn.api.VpnConnectionState

/** The connect action while [connected] is up: a tap disconnects. */
public data class Ready(
    public val connected: VpnConnectionState.Connected,
) : ErrorHolder
