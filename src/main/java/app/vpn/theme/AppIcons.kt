/*
 * Maps icon roles to Material Icons through getters that return the Material icon on each read.
 */
package app.vpn.theme

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.material.icons.filled.VpnLock
import androidx.compose.ui.graphics.vector.ImageVector

/** The app's own icons. */
object AppIcons {
    val logo: ImageVector get() = Icons.Filled.VpnLock
    /**
     * AutoMirrored, so the chevron flips in right-to-left layouts.
     */
    val chevron: ImageVector get() = Icons.AutoMirrored.Filled.KeyboardArrowRight
    val error: ImageVector get() = Icons.Filled.ErrorOutline
}
