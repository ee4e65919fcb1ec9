package app.settings2;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import k1.ToggleKt;
import kotlin.Unit;

/**
 * Composable lambda that recomposes the toggle with its captured arguments; both kinds do the same.
 */
public final class ToggleLambda implements Function2 {
    public final int kind;
    public final Function0 content;
    public final VpnStateHolder host;
    public final int flags;

    public ToggleLambda(Function0 content, VpnStateHolder host, int flags, int kind) {
        this.kind = kind;
        this.content = content;
        this.host = host;
        this.flags = flags;
    }

    @Override
    public Object invoke(Object curComposer, Object p2) {
        // Kinds 0 and default are identical; the kind only distinguishes which call site created
        // the lambda.
        switch (this.kind) {
            case 0: {
                Composer composer = (Composer) curComposer;
                ((Integer) p2).intValue();
                // Bit 0 forces recomposition of the toggle regardless of the stored change flags.
                int changed = RecomposeScopeImplKt.updateChangedFlags(this.flags | 1);
                // The content callback and host are passed through unchanged from construction
                // time.
                ToggleKt.Toggle(this.content, this.host, composer, changed);
                return Unit.INSTANCE;
            }
            default: {
                Composer composer = (Composer) curComposer;
                ((Integer) p2).intValue();
                int changed = RecomposeScopeImplKt.updateChangedFlags(this.flags | 1);
                ToggleKt.Toggle(this.content, this.host, composer, changed);
                return Unit.INSTANCE;
            }
        }
    }
}
