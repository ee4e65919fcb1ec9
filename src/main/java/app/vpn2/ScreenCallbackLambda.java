/*
 * Restart block for ServerItem that keeps a ServerLoad, a ConnectionManager, two flags and an icon
 * slot, and calls ServerItem with them when Compose runs it again.
 */
package app.vpn2;

import kotlin.Unit;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.Composer;
import kotlin.jvm.functions.Function2;
import app.traffic.ServerLoad;

public final class ScreenCallbackLambda implements Function2 {
    public final /* synthetic */ ConnectionManager $action;
    public final /* synthetic */ boolean $connected;
    public final /* synthetic */ int $$changed;
    public final /* synthetic */ boolean $enabled;
    public final /* synthetic */ Function2 $icon;
    public final /* synthetic */ ServerLoad $server;

    /**
     * connected and enabled are both booleans passed by position, so swapping them here or in the
     * call would compile but silently exchange the two flags.
     */
    public /* synthetic */ ScreenCallbackLambda(ServerLoad serverLoad, ConnectionManager connectionManager, boolean connected, boolean enabled, Function2 function2, int changed) {
        this.$server = serverLoad;
        this.$action = connectionManager;
        this.$connected = connected;
        this.$enabled = enabled;
        this.$icon = function2;
        this.$$changed = changed;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        Composer composer = (Composer) p1;
        ((Integer) p2).intValue();
        // Bit 0 of the captured mask is set before it is normalised; the Integer from Compose is
        // not used.
        int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.$$changed | 1);
        VpnScreenKt.ServerItem(this.$server, this.$action, this.$connected, this.$enabled, this.$icon, composer, updateChangedFlags);
        return Unit.INSTANCE;
    }
}
