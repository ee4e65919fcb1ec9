/*
 * Collects the root UI state, applies two window settings from it and then draws the themed root
 * screen. Each setting has its own LaunchedEffect keyed on its flag, so the window is touched only
 * when that flag changes. The connect callback handed to the root screen asks for VPN consent
 * before connecting.
 */
package app.ui

import android.app.Activity
import android.net.VpnService
import android.view.WindowManager
import androidx.compose.material3.windowsizeclass.ExperimentalMaterial3WindowSizeClassApi
import androidx.compose.material3.windowsizeclass.WindowSizeClass
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalContext
import app.vpn.theme.AppTheme
import app.vpn.ui.RootScreen
import app.vpn.ui.RootViewModel
import com.valdero.ui.MainActivity

/**
 * The activity's content: the app theme around the root screen, with the window flags that the
 * settings ask for.
 */
@OptIn(ExperimentalMaterial3WindowSizeClassApi::class)
@Composable
fun NavGraphs(viewModel: RootViewModel) {
    val root by viewModel.uiState.collectAsState()
    val activity = LocalContext.current as Activity
    val configuration = LocalConfiguration.current
    // The size class is recomputed from the current configuration's dp size, so it follows
    // rotation and resizing.
    val windowSizeClass = WindowSizeClass.calculateFromSize(DpSize(configuration.screenWidthDp.dp, configuration.screenHeightDp.dp))
    LaunchedEffect(root.blockScreenshots) {
        if (root.blockScreenshots) {
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        } else {
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }
    }
    LaunchedEffect(root.hideInRecents) {
        // The flag is inverted: hiding from recents turns the recents screenshot off.
        activity.setRecentsScreenshotEnabled(!root.hideInRecents)
    }
    // Asks for the VPN consent first when the system has not given it yet.
    val onRequestConnect = {
        val consent = VpnService.prepare(activity)
        if (consent != null && activity is MainActivity) {
            // In this branch connect is not called here; the launcher result goes back to the
            // activity.
            activity.vpnPermissionLauncher.launch(consent)
        } else {
            viewModel.connect()
        }
    }
    AppTheme(root.themeMode) {
        RootScreen(root, windowSizeClass, onRequestConnect)
    }
}
