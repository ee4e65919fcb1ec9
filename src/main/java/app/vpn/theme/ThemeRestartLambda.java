/*
 * Keeps the mode, content and flag bits of one VpnTheme.AppTheme call so that exact call can be
 * made again with a new composer.
 */
package app.vpn.theme;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import app.settings.ThemeMode;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Restarts {@link VpnTheme#AppTheme} with the same arguments when its scope is invalidated.
 */
public final class ThemeRestartLambda implements Function2<Composer, Integer, Unit> {
    private final int changed;
    private final int force;
    private final ThemeMode mode;
    private final Function2<Composer, Integer, Unit> content;

    public ThemeRestartLambda(int changed, int force, ThemeMode mode, Function2<Composer, Integer, Unit> content) {
        this.changed = changed;
        this.force = force;
        this.mode = mode;
        this.content = content;
    }

    @Override
    public Unit invoke(Composer composer, Integer ignored) {
        // The Integer argument is ignored; the stored changed and force bits are merged and passed
        // through updateChangedFlags before the call is repeated.
        VpnTheme.AppTheme(this.mode, this.content, composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | this.force));
        return Unit.INSTANCE;
    }
}
