/*
 * Pairs a SplitTunnelMode with the set of selected package names.
 */
package app.settings.model

public data class SplitTunnelConfig(
    public val mode: SplitTunnelMode,
    public val selectedPackages: Set<String>,
)
