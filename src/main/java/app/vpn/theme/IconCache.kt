package app.vpn.theme

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.Lock
import androidx.compose.ui.graphics.vector.ImageVector

/** Icons of the setup screen. */
object IconCache {
    fun headerIcon(): ImageVector = Icons.Filled.Lock

    fun ArrowForward(): ImageVector = Icons.AutoMirrored.Filled.ArrowForward
}
