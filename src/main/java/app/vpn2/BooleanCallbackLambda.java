/*
 * Restart block for CountryRow. When Compose runs it again with a Composer, it calls CountryRow
 * with the captured flag and icon.
 */
package app.vpn2;

import kotlin.Unit;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.Composer;
import kotlin.jvm.functions.Function2;

public final class BooleanCallbackLambda implements Function2 {
    public final /* synthetic */ int $$changed;
    public final /* synthetic */ boolean $connected;
    public final /* synthetic */ Function2 $icon;

    public /* synthetic */ BooleanCallbackLambda(boolean connected, Function2 function2, int changed) {
        this.$connected = connected;
        this.$icon = function2;
        this.$$changed = changed;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        Composer composer = (Composer) p1;
        ((Integer) p2).intValue();
        // Bit 0 of the changed mask requests a forced recomposition; updateChangedFlags then
        // normalises the captured mask before it is passed on.
        int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.$$changed | 1);
        VpnScreenKt.CountryRow(this.$connected, this.$icon, composer, updateChangedFlags);
        return Unit.INSTANCE;
    }
}
