/*
 * Draws the bottom navigation bar under a 1dp outline divider and hands item rendering to
 * NavContentLambda kind 0, passing the current destination, navigate callback and item colors.
 */
package app.vpn.ui

import app.vpn.theme.AppColors
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItemColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.navigation.NavDestination

class NavScaffoldContent(
    val colors: AppColors,
    val currentDestination: NavDestination?,
    val onNavigate: (String) -> Unit,
    val itemColors: NavigationBarItemColors,
) {
    @Composable
    operator fun invoke() {
        Column {
            HorizontalDivider(thickness = 1.dp, color = colors.outline)
            NavigationBar(
                containerColor = Color.Transparent,
                tonalElevation = 0.dp,
            ) {
                // this is the NavigationBar's RowScope, which kind 0 casts its scope argument to.
                NavContentLambda(currentDestination, onNavigate, itemColors, 0)(this)
            }
        }
    }
}
