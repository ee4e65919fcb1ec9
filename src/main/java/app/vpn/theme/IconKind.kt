package app.vpn.theme

import androidx.compose.ui.graphics.Color

/** The kinds of badge (also named BadgeKind); each picks its colour from the palette. */
enum class IconKind {
    Info,
    Connected,
    Secure,
    Danger;

    /**
     * Connected and Secure share the success colour. The when covers every entry, so a new kind
     * must be handled here.
     */
    fun color(colors: AppColors): Color = when (this) {
        Info -> colors.accent
        Connected, Secure -> colors.success
        Danger -> colors.error
    }
}
