package app.vpn.theme

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.ui.graphics.vector.ImageVector

/** The icons of the setup screen. */
object IconCache {
    /** The header icon: the app logo. */
    fun headerIcon(): ImageVector = AppIcons.logo

    /**
     * Auto-mirrored, so the arrow points the other way in right-to-left layouts.
     */
    fun ArrowForward(): ImageVector = Icons.AutoMirrored.Filled.ArrowForward
}
