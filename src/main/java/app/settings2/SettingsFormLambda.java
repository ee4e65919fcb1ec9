/*
 * Restarts SelectorDialog when Compose recomposes its scope. The constructor keeps every argument
 * the dialog received, and invoke forwards them in the same order with the composer Compose
 * supplies and the stored flags with bit 0 set. The second invoke argument must be an Integer; it
 * is unboxed and otherwise ignored.
 */
package app.settings2;

import kotlin.Unit;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function1;
import app.vpn.ui2.ModifierExtensions;
import java.util.List;
import java.util.Set;

/**
 * Composable lambda that recomposes the selector dialog with its captured arguments.
 */
public final class SettingsFormLambda implements Function2 {
    public final Set options;
    public final String title;
    public final List items;
    public final Function1 onSelect;
    public final Function0 onDismiss;
    /**
     * Holds the caller's change flags as given; invoke adds the force bit itself, so 4 stored here
     * reaches the dialog as the converted value of 5.
     */
    public final int changed;

    public SettingsFormLambda(Set options, String title, List items, Function1 onSelect, Function0 onDismiss, int changed) {
        this.options = options;
        this.title = title;
        this.items = items;
        this.onSelect = onSelect;
        this.onDismiss = onDismiss;
        this.changed = changed;
    }

    @Override
    public Object invoke(Object curComposer, Object p2) {
        Composer composer = (Composer) curComposer;
        ((Integer) p2).intValue();
        // Sets the force bit of the captured change flags.
        int changed = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
        // options, title, items and both callbacks are the references captured at construction,
        // not fresh values.
        ModifierExtensions.SelectorDialog(this.options, this.title, this.items, this.onSelect, this.onDismiss, composer, changed);
        return Unit.INSTANCE;
    }
}
