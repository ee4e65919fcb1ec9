/*
 * Connection request bundling profile, tunnel options, group choice and secrets, with the password
 * and MFA code kept as char arrays that can be overwritten.
 */
package app.settings.model

public class ConnectParams(
    public val profile: VpnProfile,
    public val password: CharArray,
    public val splitTunnelEnabled: SplitTunnelConfig?,
    public val useDtls: Boolean,
    public val forceDtls: Boolean,
    public val tcpTimeout: Int,
    public val savedGroupName: String?,
    public val askGroupEveryTime: Boolean,
    public val mfaCode: CharArray?,
) {
    /**
     * Zero-fills both arrays in place, so anyone holding the same arrays then reads only NUL
     * characters.
     */
    public fun wipePasswords() {
        password.fill('\u0000')
        mfaCode?.fill('\u0000')
    }
}
