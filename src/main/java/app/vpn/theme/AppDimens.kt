/*
 * Holds five spacing steps (4, 8, 12, 16, 24 dp) and role names that reuse them, so changing a
 * step moves every role aliased to it.
 */
package app.vpn.theme

import androidx.compose.ui.unit.dp

/** The app's spacing scale (also named Dimens and VpnDimens). */
object AppDimens {
    val xs = 4.dp
    val sm = 8.dp
    val md = 12.dp
    val lg = 16.dp
    val xl = 24.dp

    val spacingSmall = sm
    val spacingMedium = md
    val spacingLarge = xl
    val spacing = md
    val itemSpacing = sm
    val iconTextSpacing = sm
    val sectionSpacing = lg
    val headerSpacing = xl
    val contentPadding = lg
    val screenPadding = lg
}
