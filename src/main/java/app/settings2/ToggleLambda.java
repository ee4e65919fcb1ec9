/*
 * Restarts the Toggle composable when Compose recomposes its scope. The constructor stores the
 * content callback, state holder and change flags, and invoke hands them back to Toggle together
 * with the composer it receives. The second invoke argument must be an Integer and is only
 * unboxed.
 */
package app.settings2;

import Y2.Callback0;
import Y2.Function2;
import O.Composer;
import O.ComposeUtils;
import k1.ToggleKt;
import L2.Unit;

/**
 * Composable lambda that recomposes the toggle with its captured arguments; both kinds do the same.
 */
public final class ToggleLambda implements Function2 {
    public final int kind;
    public final Callback0 content;
    public final VpnStateHolder host;
    public final int flags;

    public ToggleLambda(Callback0 content, VpnStateHolder host, int flags, int kind) {
        this.kind = kind;
        this.content = content;
        this.host = host;
        this.flags = flags;
    }

    @Override
    public Object invoke(Object curComposer, Object p2) {
        // kind selects a branch but both run the same call.
        switch (this.kind) {
            case 0: {
                Composer composer = (Composer) curComposer;
                ((Integer) p2).intValue();
                // Setting bit 0 before conversion forces the restarted Toggle to run even if its
                // inputs look unchanged; flags 2 become 3.
                int changed = ComposeUtils.updateChangedFlags(this.flags | 1);
                ToggleKt.Toggle(this.content, this.host, composer, changed);
                return Unit.INSTANCE;
            }
            default: {
                Composer composer = (Composer) curComposer;
                ((Integer) p2).intValue();
                int changed = ComposeUtils.updateChangedFlags(this.flags | 1);
                ToggleKt.Toggle(this.content, this.host, composer, changed);
                return Unit.INSTANCE;
            }
        }
    }
}
