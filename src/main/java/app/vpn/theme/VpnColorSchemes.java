package app.vpn.theme;

import M2.o_2;

import O.X0_2;

import h0.Color;
import h0.ColorKt;

import app.ui.screens.FactoryLambda;

import java.util.List;

public abstract class VpnColorSchemes {

    public static final AuthResponse darkColors;
    public static final AuthResponse lightColors;
    public static final X0_2 indication;

    static {
        // The first argument to AuthResponse is true here and false for lightColors, so it marks
        // which scheme an instance belongs to.
        List gradientList = o_2.a0(new Color[]{new Color(DialogDefaults.primary), new Color(DialogDefaults.secondary), new Color(DialogDefaults.tertiary)});
        long onPrimary = DialogDefaults.onPrimary;
        long onSecondary = DialogDefaults.onSecondary;
        long onTertiary = DialogDefaults.onTertiary;
        long background = DialogDefaults.background;
        long onBackground = DialogDefaults.onBackground;
        long error = DialogDefaults.error;
        long surfaceVariant = DialogDefaults.surfaceVariant;
        long primaryContainer = DialogDefaults.primaryContainer;
        long onPrimaryContainer = DialogDefaults.onPrimaryContainer;
        long secondaryContainer = DialogDefaults.secondaryContainer;
        long onSecondaryContainer = DialogDefaults.onSecondaryContainer;
        long onError = DialogDefaults.onError;
        long onErrorContainer = DialogDefaults.onErrorContainer;
        long inverseSurface = DialogDefaults.inverseSurface;
        long tertiaryContainer = DialogDefaults.tertiaryContainer;
        long onTertiaryContainer = DialogDefaults.onTertiaryContainer;
        // These locals repeat the DialogDefaults reads so that darkColors and its three lists are
        // all built from the same set of values.
        List<Color> backgroundList = o_2.a0(new Color[]{new Color(background), new Color(onBackground), new Color(error)});
        List<Color> containerList = o_2.a0(new Color[]{new Color(surfaceVariant), new Color(primaryContainer), new Color(secondaryContainer)});
        List surfaceList = o_2.a0(new Color[]{new Color(onBackground), new Color(DialogDefaults.onSurface), new Color(surfaceVariant), new Color(primaryContainer)});
        // Argument order has to match the AuthResponse constructor exactly, because every slot is
        // a bare long with nothing to catch a swap; lightColors below follows the same order.
        darkColors = new AuthResponse(true, gradientList, ColorKt.Color(856188904), ColorKt.Color(640014847), ColorKt.Color(452946432), onPrimary, onSecondary, onTertiary, background, onBackground, error, surfaceVariant, primaryContainer, onPrimaryContainer, onSecondaryContainer, onError, onErrorContainer, inverseSurface, tertiaryContainer, onTertiaryContainer, backgroundList, containerList, surfaceList);
        List scrimList = o_2.a0(new Color[]{new Color(DialogDefaults.shadow), new Color(DialogDefaults.scrim), new Color(DialogDefaults.inverseOnSurface)});
        List<Color> backgroundGradientList = o_2.a0(new Color[]{new Color(DialogDefaults.background), new Color(DialogDefaults.onBackground), new Color(ColorKt.Color(4280665087L))});
        List containerColorList = o_2.a0(new Color[]{new Color(DialogDefaults.surfaceVariant), new Color(DialogDefaults.primaryContainer), new Color(DialogDefaults.onPrimaryContainer)});
        List surfaceColorList = o_2.a0(new Color[]{new Color(DialogDefaults.onBackground), new Color(DialogDefaults.onSurface), new Color(DialogDefaults.surfaceVariant), new Color(DialogDefaults.primaryContainer)});
        // In the light scheme the slots that darkColors fills with onPrimary, onSecondary and
        // onTertiary get connectedGreen, disconnectedGrey and a literal colour instead.
        lightColors = new AuthResponse(false, scrimList, ColorKt.Color(436758504), ColorKt.Color(338024959), ColorKt.Color(234842624), DialogDefaults.connectedGreen, DialogDefaults.disconnectedGrey, ColorKt.Color(3439329279L), DialogDefaults.background, DialogDefaults.onBackground, ColorKt.Color(4278227672L), DialogDefaults.surfaceVariant, DialogDefaults.primaryContainer, ColorKt.Color(4292905472L), ColorKt.Color(4279214962L), DialogDefaults.warningRed, DialogDefaults.greenLight, DialogDefaults.redLight, DialogDefaults.connectingAmber, ColorKt.Color(2148034536L), backgroundGradientList, containerColorList, surfaceColorList);
        // AppTheme provides darkColors or lightColors through this, so reading it outside AppTheme
        // gives whatever FactoryLambda(1) produces.
        indication = new X0_2(new FactoryLambda(1));
    }
}
