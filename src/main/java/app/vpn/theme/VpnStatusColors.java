package app.vpn.theme;

import C.Y_2;

import h0.Color;

/**
 * Holds the four VPN status colours as packed Color longs, compared by value.
 */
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
        // Colours are compared through Color.c, not with == on the raw longs.
        return Color.c(this.connected, vpnStatusColors.connected) && Color.c(this.disconnected, vpnStatusColors.disconnected) && Color.c(this.connecting, vpnStatusColors.connecting) && Color.c(this.error, vpnStatusColors.error);
    }

    public final int hashCode() {
        int i = Color.h;
        // Folds the fields in declaration order with multiplier 31, matching the fields compared
        // in equals.
        return Long.hashCode(this.error) + Y_2.d(Y_2.d(Long.hashCode(this.connected) * 31, 31, this.disconnected), 31, this.connecting);
    }

    public final String toString() {
        // Color.i formats each packed long as a readable colour, not as the raw number.
        return "VpnStatusColors(connected=" + Color.i(this.connected) + ", disconnected=" + Color.i(this.disconnected) + ", connecting=" + Color.i(this.connecting) + ", error=" + Color.i(this.error) + ")";
    }
}
