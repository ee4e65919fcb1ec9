/*
 * Wraps a page in navigation chrome chosen by useBottomBar: either a Scaffold with a bottom
 * navigation bar, or a navigation rail beside the content. It hands the page a Modifier suited to
 * that layout. Both bars report tab choices through the same onTabSelected callback.
 */
package app.vpn.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.NavigationBarItemColors
import androidx.compose.material3.NavigationRail
import androidx.compose.material3.NavigationRailItemColors
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.navigation.NavHostController
import app.vpn.theme.AppColors

/**
 * 页面框架 Content Lambda：窄屏使用带底部导航栏的 Scaffold，宽屏使用侧边导航栏 + 内容区。
 */
@Composable
internal fun SettingsContent(
    useBottomBar: Boolean,
    colors: AppColors,
    navController: NavHostController,
    onTabSelected: (String) -> Unit,
    barItemColors: NavigationBarItemColors,
    content: @Composable (Modifier) -> Unit,
    railItemColors: NavigationRailItemColors
) {
    if (useBottomBar) {
        // Scaffold computes padding that keeps content clear of the bottom bar. It is forwarded as
        // a Modifier so the page applies it to its own root.
        Scaffold(
            bottomBar = { BottomNavBar(colors, navController, onTabSelected, barItemColors) },
            containerColor = Color.Transparent
        ) { padding ->
            content(Modifier.padding(padding))
        }
    } else {
        Row(modifier = Modifier.fillMaxSize()) {
            // A transparent container lets the background behind the rail show through.
            NavigationRail(containerColor = Color.Transparent) {
                SideNavRail(navController, onTabSelected, railItemColors)
            }
            // Without a Scaffold, nothing else applies system bar insets, so this Box pads for the
            // status and navigation bars itself.
            Box(modifier = Modifier.fillMaxSize().statusBarsPadding().navigationBarsPadding()) {
                // The page receives only fillMaxSize because the enclosing Box already handles the
                // insets.
                content(Modifier.fillMaxSize())
            }
        }
    }
}
