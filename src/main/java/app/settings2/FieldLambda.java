/*
 * Restarts the ServerScreen composable for a captured VpnStateHolder when Compose recomposes its
 * scope. Compose passes the composer and a change integer that is only unboxed; the stored flags,
 * with bit 0 set, are rewritten by updateChangedFlags and handed to ServerScreen with a null
 * second argument.
 */
package app.settings2;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;
import app.settings2.ServerScreenKt;

/**
 * Composable lambda that recomposes the card with the captured state holder; both kinds do the same.
 */
public final class FieldLambda implements Function2 {
    public final int kind;
    public final VpnStateHolder host;
    public final int flags;

    public FieldLambda(VpnStateHolder host, int flags, int kind) {
        this.kind = kind;
        this.host = host;
        this.flags = flags;
    }

    @Override
    public Object invoke(Object curComposer, Object p2) {
        // kind only chooses a branch; 0 and every other value make the same call.
        switch (kind) {
            case 0: {
                Composer composer = (Composer) curComposer;
                ((Integer) p2).intValue();
                // ORing 1 sets the force bit before conversion, so stored flags 6 become 7.
                int changed = RecomposeScopeImplKt.updateChangedFlags(this.flags | 1);
                // The trailing 2 is the defaults mask: bit 1 marks the second parameter, passed as
                // null, as using its default.
                ServerScreenKt.ServerScreen(this.host, null, composer, changed, 2);
                return Unit.INSTANCE;
            }
            default: {
                Composer composer = (Composer) curComposer;
                ((Integer) p2).intValue();
                int changed = RecomposeScopeImplKt.updateChangedFlags(this.flags | 1);
                ServerScreenKt.ServerScreen(this.host, null, composer, changed, 2);
                return Unit.INSTANCE;
            }
        }
    }
}
