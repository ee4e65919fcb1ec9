package app.settings.model

import com.valdero.vpn.api.VpnConnectionState

/** The connect action after the attempt ended in [error]: a tap retries. */
public data class Failure(
    public val error: VpnConnectionState.Error,
) : ErrorHolder
