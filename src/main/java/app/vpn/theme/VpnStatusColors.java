/*
 * Immutable value holding packed colour longs for four VPN connection states, with equality,
 * hashing and text built from all four fields. VpnTheme fills one from the active AppColors and
 * provides it to content.
 */
package app.vpn.theme;

public final class VpnStatusColors {
    public final long connected;
    public final long disconnected;
    public final long connecting;
    public final long error;

    public VpnStatusColors(long connected, long disconnected, long connecting, long error) {
        this.connected = connected;
        this.disconnected = disconnected;
        this.connecting = connecting;
        this.error = error;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof VpnStatusColors)) {
            return false;
        }
        VpnStatusColors vpnStatusColors = (VpnStatusColors) obj;
        // Packed colour values are equal exactly when the colours are.
        return this.connected == vpnStatusColors.connected && this.disconnected == vpnStatusColors.disconnected && this.connecting == vpnStatusColors.connecting && this.error == vpnStatusColors.error;
    }

    public final int hashCode() {
        // Combines the field hashes in declaration order with multiplier 31; with connected = 1
        // and the others 0 this gives 1·31·31·31 = 29791, and equal objects hash equally.
        return Long.hashCode(this.error) + ((Long.hashCode(this.connected) * 31 + Long.hashCode(this.disconnected)) * 31 + Long.hashCode(this.connecting)) * 31;
    }

    public final String toString() {
        // colorString formats each packed long as a readable colour, not as the raw number.
        return "VpnStatusColors(connected=" + AppColorsKt.colorString(this.connected) + ", disconnected=" + AppColorsKt.colorString(this.disconnected) + ", connecting=" + AppColorsKt.colorString(this.connecting) + ", error=" + AppColorsKt.colorString(this.error) + ")";
    }
}
