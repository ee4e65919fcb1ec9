package app.settings.model

public class ConnectParams(
    public val profile: VpnProfile,
    public val password: CharArray,
    splitTunnel: SplitTunnelConfig?,
    public val interactive: Boolean,
    public val saveCredentials: Boolean,
    public val timeoutSeconds: Int,
    public val realm: String?,
    public val useSecondaryPassword: Boolean,
    public val secondaryPassword: CharArray?,
) {
    /**
     * Overwrites the stored arrays in place, so any other holder of the same arrays sees NULs too.
     */
    public fun wipePasswords() {
        password.fill('\u0000')
        secondaryPassword?.fill('\u0000')
    }
}
