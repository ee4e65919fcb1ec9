/*
 * Top-level composable that lays dialogs over the app, then shows either the setup flow or the
 * main navigation. It reads VPN connection state and update state from two Hilt view models. A
 * pending group choice opens a selection dialog, and update state drives three effects and an
 * update dialog. All dialogs are composed before the setup check, so they can appear during setup
 * too. Past setup, the window width picks a bottom bar or a side rail, and both use one navigate
 * callback and one NavHost.
 */
package app.vpn.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.NavigationRailItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.windowsizeclass.WindowSizeClass
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.compose.rememberNavController
import app.ui.groups.GroupSelectionDialog
import app.ui.layout.RootLayout
import app.ui.screens.UpdateViewModel
import app.ui.setup.SetupScreen
import app.vpn.theme.LocalAppColors
import app.ui.update.UpdateDialog
import app.vpn2.VpnViewModel
import com.valdero.vpn.api.VpnConnectionState

/**
 * Tabs shown by both the bottom bar and the rail, in this order.
 */
private val navItems = listOf(
    HomeRoute,
    ListRoute,
    GroupsRoute,
)

@Composable
fun RootScreen(
    root: RootUiState,
    windowSizeClass: WindowSizeClass,
    onRequestConnect: () -> Unit,
) {
    val vpnViewModel: VpnViewModel = hiltViewModel()
    val vpnConnectionState by vpnViewModel.uiState.collectAsState()
    // The selection dialog is composed only while this state is WaitingForGroupSelection; picking
    // a group or dismissing calls back into the VPN view model.
    val connectionState = vpnConnectionState.connectionState

    (connectionState as? VpnConnectionState.WaitingForGroupSelection)
        ?.let { connectionState ->
            GroupSelectionDialog(
                groups = connectionState.groups,
                defaultGroupId = connectionState.defaultGroupId,
                onGroupSelected = vpnViewModel::selectGroup,
                onDismiss = vpnViewModel::cancelGroupSelection,
            )
        }

    // This same instance is later passed into AppNavHost, so the navigation screens share its
    // update state with the dialogs here.
    val updateViewModel: UpdateViewModel = hiltViewModel()
    val updateState by updateViewModel.state.collectAsState()
    val pendingUpdateState by updateViewModel.pendingUpdateState.collectAsState()
    val context = LocalContext.current
    
    // Flag to show update notice overlay
    var showUpdateNotice by remember { mutableStateOf(false) }

    // Keyed on Unit, so it starts once when RootScreen enters composition and is not restarted on
    // recomposition.
    LaunchedEffect(Unit) {
        updateViewModel.observePropertiesAndLaunchEffect()
    }

    // Restarts whenever updateState changes to an unequal value, cancelling any run still in
    // progress first.
    LaunchedEffect(updateState) {
        updateViewModel.showStateMessage(context, updateState)
    }

    // Same restart rule as above, keyed on the pending update state instead.
    LaunchedEffect(pendingUpdateState) {
        updateViewModel.launchPendingUpdate(context, pendingUpdateState)
    }

    UpdateDialog(
        state = updateState,
        onDownload = updateViewModel::download,
        onDismiss = updateViewModel::dismiss,
        onInstall = updateViewModel::install,
    )
    
    // Show update notice overlay when needed
    if (showUpdateNotice) {
        // usePlatformDefaultWidth = false lets the notice size itself instead of taking the
        // platform's default dialog width.
        Dialog(
            onDismissRequest = { showUpdateNotice = false },
            properties = DialogProperties(usePlatformDefaultWidth = false),
        ) {
            UpdateNotice(
                onDismiss = { showUpdateNotice = false }
            )
        }
    }

    // Returning here skips the navigation setup entirely; the dialogs above were already composed,
    // so they still show over the setup screen.
    if (root.showSetup) {
        // The second argument is the only place that sets showUpdateNotice to true.
        SetupScreen(onRequestConnect, { showUpdateNotice = true }, null)
        return
    }

    // Remembered only on the non-setup path, so the nav controller and its back stack exist only
    // while the main navigation is shown.
    val navController = rememberNavController()
    // Only Compact width gets the bottom bar; Medium and Expanded both get the rail.
    val isCompact = windowSizeClass.widthSizeClass == WindowWidthSizeClass.Compact
    // Starts as null until the flow emits, so the nav components first receive a null destination.
    val currentEntry by navController.currentBackStackEntryFlow.collectAsState(initial = null)
    val currentDestination = currentEntry?.destination

    // Tab switching: launchSingleTop avoids stacking a second copy of the selected tab, popUpTo
    // clears everything above the start destination while saving that state, and restoreState
    // brings back the saved stack of the tab being opened. For example, going Home, then List,
    // then Groups leaves only the start destination plus Groups, and going back to List restores
    // the state List had.
    val onSelect = { item: String ->
        navController.navigate(item) {
            launchSingleTop = true
            restoreState = true
            popUpTo(navController.graph.startDestinationId) {
                saveState = true
            }
        }
    }

    // One content lambda serves both layouts; in compact mode the Scaffold passes its inner
    // padding so the content clears the bottom bar.
    val content: @Composable (PaddingValues) -> Unit = { padding ->
        AppNavHost(
            navController = navController,
            modifier = Modifier.padding(padding),
            onRequestConnect = onRequestConnect,
            windowSizeClass = windowSizeClass,
            updateViewModel = updateViewModel,
        )
    }

    val appColors = LocalAppColors.current
    // Selected items use the accent, the indicator is the highlight at 14% opacity, and unselected
    // items use secondary text.
    val navigationBarColors = NavigationBarItemDefaults.colors(
        selectedIconColor = appColors.accent,
        selectedTextColor = appColors.accent,
        indicatorColor = appColors.highlight.copy(alpha = 0.14f),
        unselectedIconColor = appColors.textSecondary,
        unselectedTextColor = appColors.textSecondary,
    )
    // Same scheme as the bar, plus disabled colors at 38% opacity of the secondary text.
    val navigationRailColors = NavigationRailItemDefaults.colors(
        selectedIconColor = appColors.accent,
        selectedTextColor = appColors.accent,
        indicatorColor = appColors.highlight.copy(alpha = 0.14f),
        unselectedIconColor = appColors.textSecondary,
        unselectedTextColor = appColors.textSecondary,
        disabledIconColor = appColors.textSecondary.copy(alpha = 0.38f),
        disabledTextColor = appColors.textSecondary.copy(alpha = 0.38f),
    )

    RootLayout(null) {
        if (isCompact) {
            Scaffold(
                bottomBar = {
                    RootBottomNav(
                        items = navItems,
                        currentDestination = currentDestination,
                        colors = navigationBarColors,
                        onSelect = onSelect,
                    )
                },
                content = content,
            )
        } else {
            Row {
                RootNavRail(
                    items = navItems,
                    currentDestination = currentDestination,
                    colors = navigationRailColors,
                    onSelect = onSelect,
                )
                // No Scaffold here, so there are no insets to apply; empty padding just fills the
                // content lambda's parameter.
                content(PaddingValues())
            }
        }
    }
}
