/*
 * VpnEvent value that carries the TunnelSession it was built with.
 */
package app.settings.model

public data class Established(
    public val session: TunnelSession,
) : VpnEvent
