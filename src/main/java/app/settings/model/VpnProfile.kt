/*
 * Connection target: display name, server, port, tunnel group and username.
 */
package app.settings.model

public data class VpnProfile(
    public val displayName: String,
    public val server: String,
    public val port: Int,
    public val tunnelGroup: String,
    public val username: String,
)
