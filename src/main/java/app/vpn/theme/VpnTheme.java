/*
 * Chooses dark or light theming from a ThemeMode and provides it to a composable subtree. The
 * static initializer builds both Material ColorSchemes and a static composition local for
 * VpnStatusColors once. AppTheme picks the ColorScheme and the matching AppColors from
 * VpnColorSchemes, then derives status colours from that AppColors. It provides both values
 * through composition locals and renders content through ThemedContentLambda, following the
 * Compose restart-group protocol so it can be skipped or re-run alone.
 */
package app.vpn.theme;

import androidx.compose.material3.ColorScheme;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.CompositionLocalKt;
import androidx.compose.runtime.ProvidableCompositionLocal;
import androidx.compose.runtime.ProvidedValue;
import androidx.compose.runtime.ScopeUpdateScope;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import android.content.res.Configuration;

import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt;

import app.settings.ThemeMode;

import app.ui.screens.FactoryLambda;

public abstract class VpnTheme {

    public static final ColorScheme darkColorScheme;
    public static final ColorScheme lightColorScheme;
    public static final ProvidableCompositionLocal<VpnStatusColors> indication;

    static {
        darkColorScheme = AppThemeKt.appDarkColorScheme();
        lightColorScheme = AppThemeKt.appLightColorScheme();
        indication = CompositionLocalKt.staticCompositionLocalOf(new FactoryLambda(2));
    }

    /**
     * Picks the colour scheme and the AppColors from mode, then provides both
     * AppColors and VpnStatusColors to content. An unknown ThemeMode throws
     * NoWhenBranchMatchedException.
     */
    public static final void AppTheme(ThemeMode mode, Function2<Composer, Integer, Unit> content, Composer composer, int changed) {
        composer = composer.startRestartGroup(-1175407861);
        int dirty;
        // Bits 1–2 of changed describe mode and bits 4–5 describe content; when a pair is zero the
        // composer is asked, setting 4 or 32 for changed and 2 or 16 for unchanged.
        if ((changed & 6) == 0) {
            dirty = (composer.changed(mode) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        // Skips only when both arguments are known unchanged and no forcing bit is set: changed =
        // 0 with both unchanged gives 2 | 16 = 18, and 18 & 0x13 = 18, so the body is skipped
        // while the composer is skipping.
        if ((((changed & 0x30) == 0 ? dirty | (composer.changedInstance(content) ? 32 : 16) : dirty) & 0x13) == 18 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            composer.startReplaceGroup(838968663);
            boolean darkTheme = true;
            if (mode == ThemeMode.SYSTEM) {
                // follow the system night mode
                if ((((Configuration) composer.consume(AndroidCompositionLocals_androidKt.getLocalConfiguration())).uiMode & 0x30) != 32) {
                    darkTheme = false;
                }
            } else if (mode != ThemeMode.LIGHT) {
                if (mode != ThemeMode.DARK) {
                    throw new NoWhenBranchMatchedException();
                }
            } else {
                darkTheme = false;
            }
            composer.endReplaceGroup();
            ColorScheme colorScheme = darkTheme ? darkColorScheme : lightColorScheme;
            AppColors colors;
            if (darkTheme) {
                colors = VpnColorSchemes.darkColors;
            } else {
                colors = VpnColorSchemes.lightColors;
            }
            ProvidedValue[] values = new ProvidedValue[2];
            // Built anew on each pass; value equality lets two builds from the same AppColors
            // compare equal.
            VpnStatusColors statusColors = new VpnStatusColors(colors.connectedColor(), colors.disconnectedColor(), colors.connectingColor(), colors.errorColor());
            values[0] = VpnColorSchemes.localColors.provides(colors);
            values[1] = indication.provides(statusColors);
            CompositionLocalKt.CompositionLocalProvider(values, (Function2) ComposableLambdaKt.rememberComposableLambda(-1760766389, true, new ThemedContentLambda(colorScheme, content), composer, 54), composer, 56);
        }
        ScopeUpdateScope scope = composer.endRestartGroup();
        if (scope != null) {
            // The runtime calls this lambda, which carries changed, mode and content, when this
            // scope alone must recompose.
            scope.updateScope(new ThemeRestartLambda(changed, 1, mode, content));
        }
    }
}
