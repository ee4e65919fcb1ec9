/*
 * Adapts four composable render calls to a two-argument function. The constructor stores up to
 * four arguments and a changed mask. invoke casts those arguments back and forwards them, with the
 * Composer, to the render method that classId selects. Case 2 comes from the list constructor and
 * the other cases from the general one. Every call returns Unit.instance.
 */
package app.ui.screens;

import cards.CardLayout;
import composables.ComposableLambda;
import core.Function;
import core.Unit;
import flags.CountryFlagText;
import functions.Callback0;
import functions.Function2;
import functions.SuspendAction;
import icons.IconCache;
import modifier.ComposeModifier;
import runtime.ComposeUtils;
import runtime.Composer;
import app.settings.model.ErrorHolder;
import app.vpn2.VpnScreenKt;
import java.util.List;

public final class ActionLambda implements Function2 {
    /**
     * Selects the render target in invoke: 0, 1 and 2 pick fixed targets, and any other value
     * falls through to the default branch.
     */
    public final int classId;
    /**
     * Changed mask captured at construction; invoke sets bit 0 on it and passes the result through
     * ComposeUtils.updateChangedFlags.
     */
    public final int changed;
    public final Object subject;
    public final Object primary;
    public final Object secondary;
    public final Function content;

    /**
     * The argument order differs from the field order, so i2 becomes classId and i becomes
     * changed.
     */
    public ActionLambda(Object obj, Object obj2, Function function,
                        Function function2, int i, int i2) {
        this.classId = i2;
        this.changed = i;
        this.subject = obj;
        this.primary = obj2;
        this.secondary = function;
        this.content = function2;
    }

    /**
     * Fixes classId at 2. The string goes into secondary and the callback into primary, which is
     * the layout case 2 of invoke reads back.
     */
    public ActionLambda(List list, String str, SuspendAction suspendAction, Callback0 callback0, int i) {
        this.classId = 2;
        this.subject = list;
        this.secondary = str;
        this.content = suspendAction;
        this.primary = callback0;
        this.changed = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int i = this.classId;
        switch (i) {
            case 0:
                Composer composer = (Composer) obj;
                ((Number) obj2).intValue();
                // Every branch derives its flags the same way; for example, a stored mask of 6
                // becomes 7 before the update call.
                int changedFlags = ComposeUtils.updateChangedFlags(this.changed | 1);
                IconCache.render(
                        (ProgressHolder) this.subject,
                        (Callback0) this.primary,
                        (Callback0) this.secondary,
                        (Callback0) this.content,
                        composer,
                        changedFlags);
                break;
            case 1:
                Composer composer2 = (Composer) obj;
                ((Number) obj2).intValue();
                int changedFlags2 = ComposeUtils.updateChangedFlags(this.changed | 1);
                CountryFlagText.render(
                        (String) this.subject,
                        (ComposeModifier) this.primary,
                        (Function2) this.secondary,
                        (ComposableLambda) this.content,
                        composer2,
                        changedFlags2);
                break;
            case 2:
                Composer composer3 = (Composer) obj;
                ((Number) obj2).intValue();
                int changedFlags3 = ComposeUtils.updateChangedFlags(this.changed | 1);
                CardLayout.layout(
                        (List) this.subject,
                        (String) this.secondary,
                        (SuspendAction) this.content,
                        (Callback0) this.primary,
                        composer3,
                        changedFlags3);
                break;
            // Reached for classId 3 and for any value outside 0 to 2, so every unmatched id needs
            // fields holding the connection-button argument types.
            default:
                Composer composer4 = (Composer) obj;
                ((Number) obj2).intValue();
                int changedFlags4 = ComposeUtils.updateChangedFlags(this.changed | 1);
                VpnScreenKt.ConnectionActionButton(
                        (ErrorHolder) this.subject,
                        (Callback0) this.primary,
                        (Callback0) this.secondary,
                        (Callback0) this.content,
                        composer4,
                        changedFlags4);
                break;
        }
        return Unit.instance;
    }
}
