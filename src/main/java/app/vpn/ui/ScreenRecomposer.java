/*
 * Restart lambda that, when Compose recomposes the scope, calls RootScreen again with the captured
 * model, window size class and click handler; both kinds do the same thing.
 */
package app.vpn.ui;

import kotlin.Unit;
import androidx.compose.material3.windowsizeclass.WindowSizeClass;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class ScreenRecomposer implements Function2 {
    public final int kind;
    public final WindowSizeClass theme;
    /**
     * Change mask of the original RootScreen call, kept so that the restarted call can reuse it.
     */
    public final int flags;
    public final RootUiState model;
    public final Function0 onClick;

    public ScreenRecomposer(RootUiState model, WindowSizeClass theme, Function0 onClick,
                      int flags, int kind) {
        this.kind = kind;
        this.model = model;
        this.theme = theme;
        this.onClick = onClick;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object value, Object changed) {
        int kind = this.kind;
        Composer composer = (Composer) value;
        ((Integer) changed).intValue();
        switch (kind) {
            case 0:
                // The captured flags with the lowest bit set, so 6 becomes 7, go through
                // updateChangedFlags and on to RootScreen as its change mask.
                int c0 = RecomposeScopeImplKt.updateChangedFlags(this.flags | 1);
                RootScreenKt.RootScreen(this.model, this.theme, this.onClick,
                    composer, c0);
                return Unit.INSTANCE;
            default:
                int c1 = RecomposeScopeImplKt.updateChangedFlags(this.flags | 1);
                RootScreenKt.RootScreen(this.model, this.theme, this.onClick,
                    composer, c1);
                return Unit.INSTANCE;
        }
    }
}
