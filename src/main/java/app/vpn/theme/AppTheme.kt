/*
 * Exposes the theme's composition locals, the app's composable theme entry, and builders that turn
 * an AppColors palette into a Material 3 colour scheme and the app typography. AppTheme only
 * forwards to VpnTheme.AppTheme. The two scheme builders take the dark or light palette from
 * VpnColorSchemes and map its slots onto Material roles through one shared function. Typography
 * comes from one helper that sets size, weight, line height and optional letter spacing, all in
 * sp.
 */
package app.vpn.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import app.settings.ThemeMode

/** The app palette of the current theme (also named VpnColors' local). */
val LocalAppColors: ProvidableCompositionLocal<AppColors>
    get() = VpnColorSchemes.localColors

/** The four VPN status colours of the current theme. */
val LocalStatusColors: ProvidableCompositionLocal<VpnStatusColors>
    get() = VpnTheme.indication

/**
 * The app theme: MaterialTheme with the app's colour scheme and typography, plus [LocalAppColors]
 * and [LocalStatusColors], dark or light as [mode] says (SYSTEM follows the system night mode).
 */
@Suppress("UNCHECKED_CAST")
@Composable
fun AppTheme(mode: ThemeMode, content: @Composable () -> Unit) {
    // The composable lambda is cast to its (Composer, Int) form so it can be passed with the
    // current composer; 0 as the changed flags marks no argument as known to be unchanged.
    VpnTheme.AppTheme(mode, content as (Composer, Int) -> Unit, currentComposer, 0)
}

/**
 * Both builders share appColorScheme and differ only in the palette; the palette's isDark flag,
 * not the builder called, picks dark or light construction.
 */
fun appDarkColorScheme(): ColorScheme = appColorScheme(VpnColorSchemes.darkColors)

fun appLightColorScheme(): ColorScheme = appColorScheme(VpnColorSchemes.lightColors)

/**
 * The first background gradient stop is the flat background and surface colour; an empty
 * backgroundGradient makes first() throw NoSuchElementException.
 */
private fun appColorScheme(c: AppColors): ColorScheme {
    val background = c.backgroundGradient.first()
    return if (c.isDark) {
        // On dark, onSecondary and onTertiary reuse the background, so content on accent and
        // success fills is dark; primaryContainer is the icon border colour.
        darkColorScheme(
            primary = c.primary, onPrimary = Color.White, primaryContainer = c.iconBorder, onPrimaryContainer = c.textPrimary,
            secondary = c.accent, onSecondary = background, tertiary = c.success, onTertiary = background,
            background = background, onBackground = c.textPrimary, surface = background, onSurface = c.textPrimary,
            surfaceVariant = c.surface, onSurfaceVariant = c.textSecondary, surfaceContainer = c.surface,
            surfaceContainerHigh = c.surface, surfaceContainerHighest = c.surface, error = c.error, onError = Color.White,
            errorContainer = c.errorContainer, onErrorContainer = c.error, outline = c.outline, outlineVariant = c.iconBorder,
        )
    } else {
        // On light, onSecondary and onTertiary are white and primaryContainer is the highlight
        // colour; in both schemes all surface containers are the one flat surface colour.
        lightColorScheme(
            primary = c.primary, onPrimary = Color.White, primaryContainer = c.highlight, onPrimaryContainer = c.textPrimary,
            secondary = c.accent, onSecondary = Color.White, tertiary = c.success, onTertiary = Color.White,
            background = background, onBackground = c.textPrimary, surface = background, onSurface = c.textPrimary,
            surfaceVariant = c.surface, onSurfaceVariant = c.textSecondary, surfaceContainer = c.surface,
            surfaceContainerHigh = c.surface, surfaceContainerHighest = c.surface, error = c.error, onError = Color.White,
            errorContainer = c.errorContainer, onErrorContainer = c.error, outline = c.outline, outlineVariant = c.iconBorder,
        )
    }
}

/** The app typography: display and headline styles bold or semi-bold, body styles regular. */
fun appTypography(): Typography = Typography(
    displaySmall = style(34, FontWeight.Bold, 40),
    headlineLarge = style(28, FontWeight.Bold, 34),
    headlineMedium = style(23, FontWeight.SemiBold, 29),
    headlineSmall = style(20, FontWeight.SemiBold, 26),
    titleLarge = style(19, FontWeight.SemiBold, 25),
    titleMedium = style(16, FontWeight.SemiBold, 22),
    titleSmall = style(14, FontWeight.Medium, 20),
    bodyLarge = style(16, FontWeight.Normal, 24),
    bodyMedium = style(14, FontWeight.Normal, 20),
    bodySmall = style(12, FontWeight.Normal, 16),
    labelLarge = style(15, FontWeight.SemiBold, 20, 0.2.sp),
    labelMedium = style(12, FontWeight.Medium, 16, 0.5.sp),
    labelSmall = style(11, FontWeight.SemiBold, 14, 0.8.sp),
)

/**
 * Builds one TextStyle; e.g. style(15, SemiBold, 20, 0.2.sp) gives 15 sp text on a 20 sp line with
 * 0.2 sp letter spacing, and omitting spacing leaves it Unspecified.
 */
private fun style(size: Int, weight: FontWeight, lineHeight: Int, letterSpacing: TextUnit = TextUnit.Unspecified) =
    TextStyle(fontSize = size.sp, fontWeight = weight, lineHeight = lineHeight.sp, letterSpacing = letterSpacing)
