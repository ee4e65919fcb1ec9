package app.vpn.ui;

import lang.Unit;
import server.ServerInfo;
import runtime.Composer;
import runtime.ComposeUtils;
import functions.Callback0;
import functions.Function2;

public final class ScreenRecomposer implements Function2 {
    public final int kind;
    public final ServerInfo theme;
    public final int flags;
    public final RootUiState model;
    public final Callback0 onClick;

    public ScreenRecomposer(RootUiState model, ServerInfo theme, Callback0 onClick,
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
                // Setting bit 1 forces the recomposed call to run instead of being skipped with
                // its old parameters.
                int c0 = ComposeUtils.updateChangedFlags(this.flags | 1);
                RootScreen.RootScreen(this.model, this.theme, this.onClick,
                    composer, c0);
                return Unit.INSTANCE;
            default:
                int c1 = ComposeUtils.updateChangedFlags(this.flags | 1);
                RootScreen.RootScreen(this.model, this.theme, this.onClick,
                    composer, c1);
                return Unit.INSTANCE;
        }
    }
}
