/*
 * Restart block for LabeledValue that keeps a long and a String. When Compose runs it again, it
 * calls LabeledValue with these values, the Composer and a changed mask with bit 0 set.
 */
package app.vpn2;

import kotlin.Unit;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.Composer;
import kotlin.jvm.functions.Function2;

public final class LongStringCallbackLambda implements Function2 {
    public final /* synthetic */ int $$changed;
    public final /* synthetic */ String $label;
    public final /* synthetic */ long $labelResId;

    public /* synthetic */ LongStringCallbackLambda(int changed, long labelResId, String label) {
        this.$labelResId = labelResId;
        this.$label = label;
        this.$$changed = changed;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        Composer composer = (Composer) p1;
        ((Integer) p2).intValue();
        // The Integer that Compose passes is ignored; the captured mask, with bit 0 set, is
        // normalised in its place.
        int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.$$changed | 1);
        VpnScreenKt.LabeledValue(this.$labelResId, this.$label, composer, updateChangedFlags);
        return Unit.INSTANCE;
    }
}
