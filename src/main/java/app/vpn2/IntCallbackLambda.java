/*
 * Restart block shared by three composables that take only a Composer and a changed mask; classId
 * picks which one runs again. Id 0 runs UsageLegend, id 1 runs SystemSettingsCard, and every other
 * id runs BatteryOptimizationRow.
 */
package app.vpn2;

import kotlin.Unit;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.Composer;
import kotlin.jvm.functions.Function2;
import app.vpn.ui2.VpnScreens;
import app.vpn.ui2.VpnScreensKt;

public final class IntCallbackLambda implements Function2 {
    public final /* synthetic */ int $r8$classId;
    public final /* synthetic */ int $$changed;

    public /* synthetic */ IntCallbackLambda(int changed, int classId) {
        this.$r8$classId = classId;
        this.$$changed = changed;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        Composer composer = (Composer) p1;
        ((Integer) p2).intValue();
        int classId = this.$r8$classId;
        int changed = this.$$changed;
        switch (classId) {
            case 0:
                // Every branch sets bit 0 of the captured mask to force recomposition and
                // normalises the mask with updateChangedFlags before the call.
                VpnScreenKt.UsageLegend(composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1));
                return Unit.INSTANCE;
            case 1:
                VpnScreensKt.SystemSettingsCard(composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1));
                return Unit.INSTANCE;
            default:
                VpnScreensKt.BatteryOptimizationRow(composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1));
                return Unit.INSTANCE;
        }
    }
}
