package app.vpn.theme;

import androidx.compose.ui.graphics.ColorKt;

/**
 * The raw palette, as packed Compose colour values, that {@link VpnColorSchemes} and
 * {@link VpnTheme} arrange into the dark and light schemes. Most names are slot names of those
 * schemes; the comments give the role each value plays.
 */
public final class DialogDefaults {

    // dark background gradient
    public static final long primary = ColorKt.Color(0xFF0A1020L);
    public static final long secondary = ColorKt.Color(0xFF0D1A33L);
    public static final long tertiary = ColorKt.Color(0xFF0B1426L);
    // dark text and card surface
    public static final long onPrimary = ColorKt.Color(0xFFEAF2FFL);
    public static final long onSecondary = ColorKt.Color(0xFF93A4C3L);
    public static final long onTertiary = ColorKt.Color(0xFF141F38L);
    // brand blue, its dark accent and the cyan accent (shared by both schemes)
    public static final long background = ColorKt.Color(0xFF3D8BFFL);
    public static final long onBackground = ColorKt.Color(0xFF1A9FD6L);
    /**
     * Under its error slot name this holds the cyan accent. The dark error value is onError.
     */
    public static final long error = ColorKt.Color(0xFF25D9FFL);
    // outline and icon border
    public static final long surfaceVariant = ColorKt.Color(0xFF3A5078L);
    public static final long primaryContainer = ColorKt.Color(0xFF2E4470L);
    // dark warning, success, error
    public static final long onPrimaryContainer = ColorKt.Color(0xFFFFB020L);
    public static final long onSecondaryContainer = ColorKt.Color(0xFF22D39AL);
    public static final long onError = ColorKt.Color(0xFFFF5A6AL);
    // dark success / error containers, connecting, highlight
    public static final long onErrorContainer = ColorKt.Color(0xFF0F3A33L);
    public static final long inverseSurface = ColorKt.Color(0xFF3A1820L);
    public static final long tertiaryContainer = ColorKt.Color(0xFFFFC53DL);
    /**
     * Alpha 0x33 is 51/255, about 20%. The RGB part matches background, the brand blue.
     */
    public static final long onTertiaryContainer = ColorKt.Color(0x333D8BFFL);
    public static final long secondaryContainer = ColorKt.Color(0xFF1B2A4AL);
    /**
     * Same value as onPrimary but a separate constant, so changing one leaves the other.
     */
    public static final long onSurface = ColorKt.Color(0xFFEAF2FFL);
    public static final long onSurfaceVariant = ColorKt.Color(0xFFB8C6DEL);
    /**
     * Same value as surfaceVariant. The two do not follow each other.
     */
    public static final long outline = ColorKt.Color(0xFF3A5078L);
    /**
     * Same value as onTertiary, the dark card surface.
     */
    public static final long surface = ColorKt.Color(0xFF141F38L);
    // light background gradient
    public static final long shadow = ColorKt.Color(0xFFF4F7FCL);
    public static final long scrim = ColorKt.Color(0xFFE8EFFAL);
    public static final long inverseOnSurface = ColorKt.Color(0xFFDDE7F7L);
    // light text, error, containers, connecting
    public static final long connectedGreen = ColorKt.Color(0xFF0E1A2EL);
    public static final long disconnectedGrey = ColorKt.Color(0xFF5A6B85L);
    public static final long warningRed = ColorKt.Color(0xFFE5484DL);
    public static final long greenLight = ColorKt.Color(0xFFDDF5ECL);
    public static final long redLight = ColorKt.Color(0xFFFCE3E4L);
    public static final long connectingAmber = ColorKt.Color(0xFFE0A100L);
    // default VPN status colours
    public static final long connectedColor = ColorKt.Color(0xFF22D39AL);
    public static final long disconnectedColor = ColorKt.Color(0xFF93A4C3L);
    public static final long connectingColor = ColorKt.Color(0xFFFFC53DL);
    public static final long errorColor = ColorKt.Color(0xFFFF5A6AL);

    /**
     * A holder of constants only, never created.
     */
    private DialogDefaults() {
    }
}
