package app.settings2;

import L2.Unit;
import O.Composer;
import O.ComposeUtils;
import Y2.Function2;
import Y2.SuspendAction;
import app.vpn.ui2.VpnScreens;

/**
 * Composable lambda that recomposes the number field with its captured arguments.
 */
public final class TextFieldLambda implements Function2 {
    public final String label;
    public final int min;
    public final int max;
    public final int step;
    public final SuspendAction onChange;
    public final int flags;

    /**
     * min, max and step are forwarded unchanged; the number field is responsible for their
     * meaning.
     */
    public TextFieldLambda(String label, int min, int max, int step, SuspendAction onChange, int flags) {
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
        // Bit 0 forces the number field to recompose with the captured label, range and callback.
        int changed = ComposeUtils.updateChangedFlags(this.flags | 1);
        // Argument order must match NumberField's parameters.
        VpnScreens.NumberField(this.label, this.min, this.max, this.step, this.onChange, composer, changed);
        return Unit.INSTANCE;
    }
}
