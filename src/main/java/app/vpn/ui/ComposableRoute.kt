/*
 * Renders the home destination. It gets a Hilt-provided VpnViewModel and passes its collected
 * state into VpnMainScreen. It then routes the screen's callbacks either to ViewModel actions or
 * to navigation by literal route strings.
 */
package app.vpn.ui

import androidx.compose.material3.windowsizeclass.WindowSizeClass
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.lifecycle.viewModelScope
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavHostController
import app.vpn2.ConnectWithGroup
import app.vpn2.VpnMainScreen
import app.vpn2.VpnViewModel
import kotlinx.coroutines.launch

/** 主页路由 composable：显示 VPN 主界面，宽屏时使用展开布局 */
@Composable
internal fun ComposableRoute(navController: NavHostController, windowSizeClass: WindowSizeClass, onConnected: () -> Unit) {
    // When used inside a NavHost, hiltViewModel is scoped to the current back stack entry, so the
    // same ViewModel survives recomposition of this destination.
    val vpnViewModel: VpnViewModel = hiltViewModel()
    // collectAsState recomposes this function whenever uiState emits a new value.
    val uiState by vpnViewModel.uiState.collectAsState()
    
    VpnMainScreen(
        uiState = uiState, onConnected = onConnected, onDisconnect = vpnViewModel::disconnect, onCancelGroupSelection = vpnViewModel::cancelGroupSelection,
        onNavigateManualConfig = { navController.navigate("settings") },
        onNavigateOAuth = { navController.navigate("credentials") },
        onNavigateAdmin = { navController.navigate("about") },
        onConnect = { nodeId, groupName ->
            vpnViewModel.viewModelScope.launch {
                // The connect call runs in viewModelScope rather than a composition scope. It
                // keeps running if this composable leaves the screen and is cancelled only when
                // the ViewModel is cleared.
                ConnectWithGroup(vpnViewModel, nodeId, groupName, onConnected)
            }
        },
        isExpanded = windowSizeClass.widthSizeClass == WindowWidthSizeClass.Expanded,
        onSave = null
    )
}
