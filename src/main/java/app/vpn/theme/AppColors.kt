package app.vpn.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.unit.dp

/**
 * The app's own palette (also named VpnColors), provided by [AppTheme] through [LocalAppColors].
 * Colours arrive as packed Compose colour values so the Java schemes in [VpnColorSchemes] can build
 * it; the lists are gradients.
 */
@Immutable
class AppColors(
    val isDark: Boolean,
    val backgroundGradient: List<Color>,
    primaryGlow: Long,
    accentGlow: Long,
    warningGlow: Long,
    textPrimary: Long,
    textSecondary: Long,
    surface: Long,
    primary: Long,
    accentDark: Long,
    accent: Long,
    outline: Long,
    iconBorder: Long,
    warning: Long,
    success: Long,
    error: Long,
    successContainer: Long,
    errorContainer: Long,
    connecting: Long,
    highlight: Long,
    val brandGradient: List<Color>,
    val cardGradient: List<Color>,
    val ringGradient: List<Color>,
) {
    /**
     * Each Long is taken as a packed Compose colour by its raw bits (toULong), not as an ARGB int.
     * So the values must come from ColorKt.Color.
     */
    val primaryGlow = packed(primaryGlow)
    val accentGlow = packed(accentGlow)
    val warningGlow = packed(warningGlow)
    val textPrimary = packed(textPrimary)
    val textSecondary = packed(textSecondary)
    val surface = packed(surface)
    val primary = packed(primary)
    val accentDark = packed(accentDark)
    val accent = packed(accent)
    val outline = packed(outline)
    val iconBorder = packed(iconBorder)
    val warning = packed(warning)
    val success = packed(success)
    val error = packed(error)
    val successContainer = packed(successContainer)
    val errorContainer = packed(errorContainer)
    val connecting = packed(connecting)
    val highlight = packed(highlight)

    /**
     * The aliases below are getters, so they always follow the base colours they name.
     */
    val text get() = textPrimary
    val onSurface get() = textPrimary
    val secondaryText get() = textSecondary
    val cardTitleText get() = textSecondary
    /**
     * textMuted is textSecondary at 70% alpha, and textSubtle is the same colour at 50%.
     */
    val textMuted get() = textSecondary.copy(alpha = 0.7f)
    val muted get() = textMuted
    val textSubtle get() = textSecondary.copy(alpha = 0.5f)
    val iconBackground get() = surface
    val errorText get() = error
    /**
     * errorDark lies 35% of the way from error toward black.
     */
    val errorDark get() = lerp(error, Color.Black, 0.35f)
    /**
     * JvmName keeps the Java getters named connectedColor() and so on, instead of
     * getConnectedColor().
     */
    val connectedColor @JvmName("connectedColor") get() = success
    val disconnectedColor @JvmName("disconnectedColor") get() = textSecondary
    val connectingColor @JvmName("connectingColor") get() = connecting
    val errorColor @JvmName("errorColor") get() = error
    val selectionHandleColor get() = accent
    val selectionBackgroundColor get() = highlight

    companion object {
        /** The corner shape of the app's dialogs. */
        @JvmField
        val dialogShape = RoundedCornerShape(20.dp)

        /**
         * This must be reachable from the property initializers above, so it sits in the
         * companion.
         */
        private fun packed(value: Long) = Color(value.toULong())
    }
}

/** Wraps packed colour values (as Java holds them) into a list of colours. */
fun colorList(vararg packed: Long): List<Color> = packed.map { Color(it.toULong()) }

/** Formats a packed colour value as Compose's Color does. */
fun colorString(packed: Long): String = Color(packed.toULong()).toString()
