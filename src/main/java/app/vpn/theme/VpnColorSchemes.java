/*
 * Builds two AppColors sets, one dark and one light, a single time when the class is first used,
 * and exposes the active set to composables through a static composition local. The dark set draws
 * nearly every colour from DialogDefaults. The light set mixes DialogDefaults constants with
 * literal colours, so the same slot can hold a differently named constant in each scheme.
 */
package app.vpn.theme;

import androidx.compose.runtime.CompositionLocalKt;
import androidx.compose.runtime.ProvidableCompositionLocal;
import androidx.compose.ui.graphics.ColorKt;

import app.ui.screens.FactoryLambda;

import java.util.List;

public abstract class VpnColorSchemes {

    public static final AppColors darkColors;
    public static final AppColors lightColors;
    /**
     * Because this is a static composition local, a change of the provided AppColors recomposes
     * everything under the provider instead of tracking single readers.
     */
    public static final ProvidableCompositionLocal<AppColors> localColors;

    static {
        // The first argument to AppColors is true here and false for lightColors, so it marks
        // which scheme an instance belongs to.
        List gradientList = AppColorsKt.colorList(DialogDefaults.primary, DialogDefaults.secondary, DialogDefaults.tertiary);
        // Several locals feed both their own slot and one or more lists; surfaceVariant and
        // primaryContainer, for example, go into containerList, surfaceList and their own slots.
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
        List backgroundList = AppColorsKt.colorList(background, onBackground, error);
        List containerList = AppColorsKt.colorList(surfaceVariant, primaryContainer, secondaryContainer);
        // surfaceList holds four colours while the other two lists hold three, and lightColors
        // ends with a list of the same four entries.
        List surfaceList = AppColorsKt.colorList(onBackground, DialogDefaults.onSurface, surfaceVariant, primaryContainer);
        // Argument order has to match the AppColors constructor exactly, because every slot is
        // a bare long with nothing to catch a swap; lightColors below follows the same order.
        darkColors = new AppColors(true, gradientList, ColorKt.Color(856188904), ColorKt.Color(640014847), ColorKt.Color(452946432), onPrimary, onSecondary, onTertiary, background, onBackground, error, surfaceVariant, primaryContainer, onPrimaryContainer, onSecondaryContainer, onError, onErrorContainer, inverseSurface, tertiaryContainer, onTertiaryContainer, backgroundList, containerList, surfaceList);
        // The three literals after the first list in lightColors sit in the same slots as the
        // three literals in darkColors; literals without an L suffix resolve to Color(Int), those
        // with L to Color(Long).
        List scrimList = AppColorsKt.colorList(DialogDefaults.shadow, DialogDefaults.scrim, DialogDefaults.inverseOnSurface);
        List backgroundGradientList = AppColorsKt.colorList(DialogDefaults.background, DialogDefaults.onBackground, ColorKt.Color(4280665087L));
        List containerColorList = AppColorsKt.colorList(DialogDefaults.surfaceVariant, DialogDefaults.primaryContainer, DialogDefaults.onPrimaryContainer);
        List surfaceColorList = AppColorsKt.colorList(DialogDefaults.onBackground, DialogDefaults.onSurface, DialogDefaults.surfaceVariant, DialogDefaults.primaryContainer);
        lightColors = new AppColors(false, scrimList, ColorKt.Color(436758504), ColorKt.Color(338024959), ColorKt.Color(234842624), DialogDefaults.connectedGreen, DialogDefaults.disconnectedGrey, ColorKt.Color(3439329279L), DialogDefaults.background, DialogDefaults.onBackground, ColorKt.Color(4278227672L), DialogDefaults.surfaceVariant, DialogDefaults.primaryContainer, ColorKt.Color(4292905472L), ColorKt.Color(4279214962L), DialogDefaults.warningRed, DialogDefaults.greenLight, DialogDefaults.redLight, DialogDefaults.connectingAmber, ColorKt.Color(2148034536L), backgroundGradientList, containerColorList, surfaceColorList);
        // The factory supplies the value a reader gets when no ancestor provides localColors;
        // VpnTheme.AppTheme is the place that provides it.
        localColors = CompositionLocalKt.staticCompositionLocalOf(new FactoryLambda(1));
    }
}
