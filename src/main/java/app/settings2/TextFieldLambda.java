/*
 * Restarts the NumberField composable when Compose recomposes its scope. The constructor keeps
 * label, bounds, step, change callback and change flags; invoke passes them back unchanged with
 * the composer Compose supplies, after setting bit 0 of the flags and converting them.
 */
package app.settings2;

import kotlin.Unit;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function1;
import app.vpn.ui2.VpnScreens;

/**
 * Composable lambda that recomposes the number field with its captured arguments.
 */
public final class TextFieldLambda implements Function2 {
    public final String label;
    public final int min;
    public final int max;
    public final int step;
    /**
     * Forwarded as is; NumberField decides when to call it and with what value.
     */
    public final Function1 onChange;
    public final int flags;

    public TextFieldLambda(String label, int min, int max, int step, Function1 onChange, int flags) {
        this.label = label;
        this.min = min;
        this.max = max;
        this.step = step;
        this.onChange = onChange;
        this.flags = flags;
    }

    @Override
    public Object invoke(Object curComposer, Object p2) {
        Composer composer = (Composer) curComposer;
        ((Integer) p2).intValue();
        // Bit 0 forces the restarted call, so stored flags 8 arrive as the converted value of 9.
        int changed = RecomposeScopeImplKt.updateChangedFlags(this.flags | 1);
        VpnScreens.NumberField(this.label, this.min, this.max, this.step, this.onChange, composer, changed);
        return Unit.INSTANCE;
    }
}
