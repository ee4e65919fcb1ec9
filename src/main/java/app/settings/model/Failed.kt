/*
 * VpnEvent value that carries the VpnException it was built with.
 */
package app.settings.model

public data class Failed(
    public val error: VpnException,
) : VpnEvent
