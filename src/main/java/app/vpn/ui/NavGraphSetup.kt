/*
 * Registers each destination of the NavHost graph, mapping Screen route values and two literal
 * route strings to their screens. All screens share one navController, so every navigation and pop
 * acts on the same back stack.
 */
package app.vpn.ui

import androidx.compose.material3.windowsizeclass.WindowSizeClass
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import app.apps.AppsScreen
import app.settings2.ServerScreen
import app.ui.screens.UpdateViewModel

/** NavHost 导航图 Lambda：定义各页面的 composable。 */
internal fun NavGraphBuilder.NavGraphSetup(
    onConnected: () -> Unit,
    navController: NavHostController,
    windowSizeClass: WindowSizeClass,
    updateViewModel: UpdateViewModel
) {
    // Only the home destination needs the window size class and onConnected callback.
    composable(Screen.Home.route) {
        ComposableRoute(navController, windowSizeClass, onConnected)
    }
    composable(Screen.Import.route) {
        // popBackStack returns to whichever destination opened this one.
        AppsScreen(onBack = { navController.popBackStack() })
    }
    composable(Screen.Settings.route) {
        SettingsScreen(navController, updateViewModel)
    }
    composable(Screen.Logs.route) {
        LogsScreen(navController)
    }
    composable(Screen.About.route) {
        AboutScreen(navController)
    }
    // Literal routes must match the strings used in navigate calls elsewhere, such as
    // "credentials" from the home screen's OAuth callback.
    composable("credentials") {
        LoginNavContent(navController)
    }
    composable("server") {
        ServerScreen(onBack = { navController.popBackStack() })
    }
}
