/*
 * Defines every navigation destination as a singleton that carries its route string, tab label and
 * icon. Routes are what the NavHost matches on, so each one must be unique. Import is labelled
 * "Apps", and Logs reuses Import's list icon.
 */
package app.vpn.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.Settings
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * The navigation destinations; the first three are the tabs of the shell.
 */
sealed class Screen(val route: String, val label: String, val icon: ImageVector) {
    data object Home : Screen("home", "Home", Icons.Filled.Home)
    data object Import : Screen("import", "Apps", Icons.Filled.List)
    data object Settings : Screen("settings", "Settings", Icons.Filled.Settings)
    data object Logs : Screen("logs", "Logs", Icons.Filled.List)
    data object About : Screen("about", "About", Icons.Filled.Info)
}
