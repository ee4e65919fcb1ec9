package app.vpn.theme;

import K.ColorScheme;
import K.ColorSchemeKt;

import L2.NoWhenBranchMatchedException;

import O.ProvidedValue;
import O.X0_2;
import O.q_2;
import O.r0_2;

import android.content.res.Configuration;

import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt;

import h0.Color;
import h0.ColorKt;

import app.settings.ThemeMode;

import app.ui.screens.FactoryLambda;
import app.ui.screens.ThemedContentLambda;

public abstract class VpnTheme {

    public static final ColorScheme darkColorScheme;
    public static final ColorScheme lightColorScheme;
    public static final X0_2 indication;

    static {
        // Every argument is passed by position, so adding or reordering one moves all the colours
        // after it into the wrong roles.
        darkColorScheme = new ColorScheme(DialogDefaults.onBackground, Color.c, DialogDefaults.onSurface, DialogDefaults.error, M.c_2.c, DialogDefaults.error, ColorKt.Color(4278198318L), DialogDefaults.outline, DialogDefaults.error, DialogDefaults.onPrimaryContainer, ColorKt.Color(4280949504L), M.c_2.l, M.c_2.f, DialogDefaults.surface, DialogDefaults.onError, DialogDefaults.onPrimary, DialogDefaults.onError, DialogDefaults.onSecondary, DialogDefaults.onErrorContainer, DialogDefaults.onBackground, M.c_2.d, M.c_2.b, DialogDefaults.onSurfaceVariant, Color.c, M.c_2.a, M.c_2.e, DialogDefaults.tertiaryContainer, DialogDefaults.outline, ColorKt.Color(3422750223L), M.c_2.g, M.c_2.k, DialogDefaults.onPrimary, DialogDefaults.onSecondary, M.c_2.h, M.c_2.i, M.c_2.j);
        // This takes the ColorSchemeKt.e helper path instead of the full constructor used for the
        // dark scheme, and the trailing int is passed through to it unchanged.
        lightColorScheme = ColorSchemeKt.e(DialogDefaults.background, Color.c, ColorKt.Color(4292273919L), DialogDefaults.outline, ColorKt.Color(4278227672L), Color.c, ColorKt.Color(4292905472L), Color.c, DialogDefaults.scrim, DialogDefaults.warningRed, DialogDefaults.connectedGreen, DialogDefaults.warningRed, DialogDefaults.disconnectedGrey, DialogDefaults.greenLight, DialogDefaults.surfaceVariant, Color.c, DialogDefaults.connectingAmber, -80209520);
        indication = new X0_2(new FactoryLambda(2));
    }

    /**
     * Picks the colour scheme and the AuthResponse colours from mode, then provides both
     * AuthResponse and VpnStatusColors to content. An unknown ThemeMode throws
     * NoWhenBranchMatchedException.
     */
    public static final void AppTheme(ThemeMode mode, W.b_2 content, q_2 composer, int changed) {
        composer.W(-1175407861);
        int dirty;
        // Bits 0x6 carry the state of mode. When the caller has not set them, they are worked out
        // from whether mode changed since the last composition.
        if ((changed & 6) == 0) {
            dirty = (composer.g(mode) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        // Rendering is skipped only when neither argument changed, (dirty & 0x13) == 18, and the
        // composer allows skipping.
        if ((((changed & 0x30) == 0 ? dirty | (composer.i(content) ? 32 : 16) : dirty) & 0x13) == 18 && composer.A()) {
            composer.P();
        } else {
            composer.U(838968663);
            // DARK keeps this default. LIGHT clears it, and so does SYSTEM unless the night bits
            // of uiMode (mask 0x30) equal 32.
            boolean darkTheme = true;
            if (mode == ThemeMode.SYSTEM) {
                // follow the system night mode
                if ((((Configuration) composer.l(AndroidCompositionLocals_androidKt.a)).uiMode & 0x30) != 32) {
                    darkTheme = false;
                }
            } else if (mode != ThemeMode.LIGHT) {
                if (mode != ThemeMode.DARK) {
                    throw new NoWhenBranchMatchedException();
                }
            } else {
                darkTheme = false;
            }
            // Closes the group opened by U(838968663), so the open and close calls must stay
            // paired.
            composer.r(false);
            ColorScheme colorScheme = darkTheme ? darkColorScheme : lightColorScheme;
            AuthResponse colors;
            if (darkTheme) {
                colors = VpnColorSchemes.darkColors;
            } else {
                colors = VpnColorSchemes.lightColors;
            }
            ProvidedValue[] values = new ProvidedValue[2];
            // Built again on every recomposition. Because VpnStatusColors compares by value,
            // consumers see no change while the colours stay the same.
            VpnStatusColors statusColors = new VpnStatusColors(colors.connectedColor, colors.disconnectedColor, colors.connectingColor, colors.errorColor);
            // The order of values does not matter, since each one goes to a different local.
            values[0] = VpnColorSchemes.indication.a(colors);
            values[1] = indication.a(statusColors);
            O.d_2.b(values, W.g_2.b(-1760766389, new ThemedContentLambda(3, colorScheme, content), composer), composer, 56);
        }
        r0_2 scope = composer.t();
        if (scope != null) {
            // Lets the runtime recompose this function again with the same mode, content and
            // changed flags.
            scope.d = new ThemeRestartLambda(changed, 1, mode, content);
        }
    }
}
