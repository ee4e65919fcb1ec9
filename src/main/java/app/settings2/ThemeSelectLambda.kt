/*
 * Handles the theme and update buttons by kind. Kind 0 launches the settings update job directly
 * in viewModelScope. Kind 1 sets the SYSTEM theme mode, kind 2 sets LIGHT, and any other kind sets
 * DARK, each through launchAction.
 */
package app.settings2

import androidx.lifecycle.viewModelScope
import app.settings.ThemeMode
import kotlinx.coroutines.launch

class ThemeSelectLambda(
    val viewModel: LoginViewModel,
    val kind: Int,
) : () -> Unit {

    override fun invoke() {
        when (kind) {
            0 -> {
                val updateAction = UpdateFromSettingsJob(viewModel, null)
                viewModel.viewModelScope.launch(block = updateAction)
                return Unit
            }
            1 -> {
                viewModel.launchAction(SetThemeMode(viewModel, ThemeMode.SYSTEM, null))
                return Unit
            }
            2 -> {
                viewModel.launchAction(SetThemeMode(viewModel, ThemeMode.LIGHT, null))
                return Unit
            }
            else -> {
                viewModel.launchAction(SetThemeMode(viewModel, ThemeMode.DARK, null))
                return Unit
            }
        }
    }
}
