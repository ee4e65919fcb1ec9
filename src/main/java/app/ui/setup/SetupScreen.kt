package app.ui.setup

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.hilt.navigation.compose.hiltViewModel
import app.ui.layout.RootLayout
import app.vpn.theme.LocalAppColors
import vpn.setup.SetupScreenContent
import vpn.setup.SetupViewModel

/**
 * First-run setup: login and password, then the first connect.
 */
@Composable
fun SetupScreen(onRequestConnect: () -> Unit, onShowNotice: () -> Unit, vm: SetupViewModel?) {
    // A passed view model wins; otherwise Hilt provides the one scoped to the current navigation
    // entry.
    val viewModel = vm ?: hiltViewModel<SetupViewModel>()
    val uiState = viewModel.state.collectAsState()
    // One lambda serves onSubmit and onLogin, so both paths submit with the same onRequestConnect.
    val submit = { viewModel.submit(onRequestConnect) }
    // On the theme's background, as the tab shell is: the window's own background is dark.
    RootLayout(null) {
        SetupScreenContent(
            colors = LocalAppColors.current,
            onSubmit = submit,
            uiState = uiState,
            viewModel = viewModel,
            onLogin = submit,
        )
    }
}
