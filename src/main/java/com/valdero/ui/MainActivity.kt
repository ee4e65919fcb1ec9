/*
 * Hosts the Compose UI and holds the splash screen until the root view model stops loading. It
 * also asks for notification permission on Android 13 and later, and handles a widget connect
 * request carried as a boolean intent extra. The same connect path runs from onCreate for the
 * launching intent and from onNewIntent for an intent delivered to a running activity. The extra
 * is removed so it is acted on once, then VpnService.prepare decides between showing the system
 * VPN consent screen and starting the tunnel directly. When consent returns RESULT_OK, the
 * connection goes through the view model rather than the manager.
 */
package com.valdero.ui

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.VpnService
import android.os.Build
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.runtime.collectAsState
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.lifecycle.ViewModelLazy
import app.ui.NavGraphs
import app.vpn.manager.VpnConnectionManager
import app.vpn.ui.GeneratedActivity
import app.vpn.ui.RootViewModel
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class MainActivity : GeneratedActivity() {
    @Inject
    lateinit var manager: VpnConnectionManager

    /**
     * Resolved on the first read of value against this activity's ViewModelStore, so the same
     * RootViewModel survives configuration changes.
     */
    val viewModel: Lazy<RootViewModel> = ViewModelLazy(
        RootViewModel::class,
        { viewModelStore },
        { defaultViewModelProviderFactory },
        { defaultViewModelCreationExtras },
    )

    /**
     * Registered as fields so registration happens before the activity is started, as
     * registerForActivityResult requires; the notification permission result is ignored.
     */
    val notificationPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) {}

    val vpnPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            viewModel.value.connect()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate, as the splash screen library expects.
        val splashScreen = installSplashScreen()
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // The splash screen stays up until the content clears this flag.
        var browserDefaultsOnPause = true
        splashScreen.setKeepOnScreenCondition { browserDefaultsOnPause }

        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU), so older
        // versions skip the request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }

        setContent {
            // uiState is collected during composition, so each emission recomposes this block;
            // once loading is false the flag that the keep-on-screen condition polls is cleared,
            // and nothing sets it back to true.
            if (!viewModel.value.uiState.collectAsState().value.loading) {
                browserDefaultsOnPause = false
            }
            NavGraphs(viewModel = viewModel.value)
        }

        val intent = getIntent()
        if (intent != null && intent.getBooleanExtra(
                "com.valdero.widget.CONNECT",
                false,
            )
        ) {
            // Later reads of this intent through getIntent no longer see the connect request.
            intent.removeExtra("com.valdero.widget.CONNECT")
            // prepare returns null when this app already holds VPN consent, so the tunnel can
            // start at once; otherwise the returned intent opens the system consent dialog.
            val vpnPrepareIntent = VpnService.prepare(manager.appContext)
            if (vpnPrepareIntent != null) {
                vpnPermissionLauncher.launch(vpnPrepareIntent)
            } else {
                manager.startTunnel()
            }
        }
    }

    override fun onNewIntent(intent: Intent): Unit {
        super.onNewIntent(intent)
        // Makes later getIntent calls return this newer intent instead of the one that started the
        // activity.
        setIntent(intent)
        if (intent.getBooleanExtra(
                "com.valdero.widget.CONNECT",
                false,
            ) == true
        ) {
            intent.removeExtra("com.valdero.widget.CONNECT")
            val vpnPrepareIntent = VpnService.prepare(manager.appContext)
            if (vpnPrepareIntent != null) {
                vpnPermissionLauncher.launch(vpnPrepareIntent)
            } else {
                manager.startTunnel()
            }
        }
    }

    companion object {
        /**
         * JvmField exposes this as a plain static field on MainActivity for Java callers.
         */
        @JvmField
        val defaultFlag: Int = 0
    }
}
