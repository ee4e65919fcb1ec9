package app.vpn.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import app.settings2.SettingsViewModel
import app.vpn.ui2.MainScreen as SettingsMainScreen

/**
 * The settings screen called with an explicit composer, as the [LoginNavContent] content
 * lambda does; a null [manager] means the screen's own view model.
 */
@Suppress("UNCHECKED_CAST")
internal fun MainScreen(
    onOpenCredentials: () -> Unit,
    onOpenServer: () -> Unit,
    onOpenDiagnostics: () -> Unit,
    onOpenAbout: () -> Unit,
    onOpenSettings: (() -> Unit)?,
    manager: SettingsViewModel?,
    composer: Composer,
    changed: Int,
) {
    // The content is wrapped in a lambda so the caller's composer and changed mask drive the call.
    // With a null manager, the screen's default argument supplies its view model.
    val content: @Composable () -> Unit = {
        if (manager != null) {
            SettingsMainScreen(onOpenCredentials, onOpenServer, onOpenDiagnostics, onOpenAbout, onOpenSettings, manager)
        } else {
            SettingsMainScreen(onOpenCredentials, onOpenServer, onOpenDiagnostics, onOpenAbout, onOpenSettings)
        }
    }
    (content as (Composer, Int) -> Unit)(composer, changed)
}
