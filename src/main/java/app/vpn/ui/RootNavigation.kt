/*
 * Sets up the app shell's navigation: three tab routes taken from Screen, a NavHost that opens on
 * the home route, and thin wrappers that draw the tabs as a bottom bar or a side rail and report a
 * picked route through onSelect. The bar and the rail hand the current destination and their item
 * colours to NavScaffoldContent and NavContentLambda, and invoke the composables those return
 * straight away. UpdateNotice is a standalone note with a single dismiss button.
 */
package app.vpn.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.NavigationBarItemColors
import androidx.compose.material3.NavigationRail
import androidx.compose.material3.NavigationRailItemColors
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.windowsizeclass.WindowSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavDestination
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import app.ui.screens.UpdateViewModel
import app.vpn.theme.LocalAppColors

/**
 * The tab routes as the shell names them: the list tab points at Import and the groups tab at
 * Settings, so changing a target here changes what that tab opens.
 */
internal val HomeRoute: Screen = Screen.Home
internal val ListRoute: Screen = Screen.Import
internal val GroupsRoute: Screen = Screen.Settings

/** The tabs of the shell, as the bar and the rail draw them. */
object RootScreen {
    @JvmField
    val navItems: List<Screen> = listOf(HomeRoute, ListRoute, GroupsRoute)
}

@Composable
internal fun AppNavHost(
    navController: NavHostController,
    modifier: Modifier,
    onRequestConnect: () -> Unit,
    windowSizeClass: WindowSizeClass,
    updateViewModel: UpdateViewModel,
) {
    // The start destination is the plain route string "home", which must be one of the routes the
    // graph below registers.
    NavHost(navController = navController, startDestination = Screen.Home.route, modifier = modifier) {
        // Every route this host can reach is registered by NavGraphSetup, which also receives the
        // connect callback, the window size class and the update view model.
        NavGraphSetup(onRequestConnect, navController, windowSizeClass, updateViewModel)
    }
}

@Composable
internal fun RootBottomNav(
    items: List<Screen>,
    currentDestination: NavDestination?,
    colors: NavigationBarItemColors,
    onSelect: (String) -> Unit,
) {
    // NavScaffoldContent returns a composable, and the trailing () calls it in place.
    NavScaffoldContent(LocalAppColors.current, currentDestination, onSelect, colors)()
}

@Composable
internal fun RootNavRail(
    items: List<Screen>,
    currentDestination: NavDestination?,
    colors: NavigationRailItemColors,
    onSelect: (String) -> Unit,
) {
    NavigationRail {
        NavContentLambda(currentDestination, onSelect, colors, 1)(null)
    }
}

/** The note shown over the setup screen when the user asks about updates. */
@Composable
internal fun UpdateNotice(onDismiss: () -> Unit) {
    Column(Modifier.padding(24.dp)) {
        Text("Updates are checked at start and can be checked from Settings.")
        TextButton(onClick = onDismiss) { Text("OK") }
    }
}
