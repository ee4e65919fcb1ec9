/*
 * Builds a static table that maps SplitTunnelMode positions to case numbers for switch statements:
 * index 0 maps to 1, index 1 to 2 and index 2 to 3, and any further index stays 0.
 */
package app.vpn2;

import app.settings.model.SplitTunnelMode;
import app.settings.model.TransportType;

public abstract class SwitchMaps {
    public static final int[] $SwitchMap$model$RoutingMode;

    static {
        // The array is sized from values().length, and the fixed-index writes assume there are at
        // least three SplitTunnelMode constants.
        int[] routingMap = new int[SplitTunnelMode.values().length];
        try {
            routingMap[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            SplitTunnelMode routingMode = SplitTunnelMode.ALL_THROUGH_VPN;
            routingMap[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            SplitTunnelMode routingMode = SplitTunnelMode.ALL_THROUGH_VPN;
            routingMap[2] = 3;
        } catch (NoSuchFieldError e) {}
        // The TransportType table reverses positions: index 1 gets case 1 and index 0 gets case 2,
        // which needs at least two constants.
        int[] transportMap = new int[TransportType.values().length];
        try {
            transportMap[1] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            TransportType transportMode = TransportType.TLS;
            transportMap[0] = 2;
        } catch (NoSuchFieldError e) {}
        // The public field holds the routing map; the transport map is built but never published.
        $SwitchMap$model$RoutingMode = routingMap;
    }
}
