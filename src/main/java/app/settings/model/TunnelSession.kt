/*
 * Pairs a TunnelConfig with the TransportType it uses.
 */
package app.settings.model

public data class TunnelSession(
    public val config: TunnelConfig,
    public val transport: TransportType,
)
